/*
 * Drives the warning panel shown before an unverified mini app opens. The constructor wires the
 * continue and cancel buttons, sets up the terms text with its privacy and agreement links, and
 * registers a close listener with the UI presenter. Continue reports to the API that the screen
 * was shown; on success the helper marks itself confirmed, logs analytics and has the browser view
 * load the app, while an error resets the button and shows a toast. Cancel finishes the app.
 * onDestroyView must be called to unregister the listener and clear pending requests.
 */
package com.vk.superapp.browser.internal.unverified

import android.net.Uri
import android.view.View
import android.widget.TextView
import com.vk.auth.terms.TermsControllerNew
import com.vk.auth.terms.TermsPresenter
import com.vk.auth.ui.VkLoadingButton
import com.vk.core.extensions.addTo
import com.vk.core.extensions.isVisible
import com.vk.core.extensions.resolveColor
import com.vk.core.extensions.setOnClickListenerWithLock
import com.vk.core.extensions.setVisible
import com.vk.core.ui.utils.CardsDrawable
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.bridges.superappLinksBridge
import com.vk.superapp.bridges.superappUiRouter
import com.vk.superapp.bridges.browser.VkWebAppOpenCallback
import com.vk.superapp.browser.R
import com.vk.superapp.browser.internal.delegates.VkUiView
import com.vk.superapp.browser.ui.VkBrowserView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class VkAppsUnverifiedHelper(
    private val view: View,
    private val vkUiPresenter: VkUiView.Presenter,
    private val browserView: VkBrowserView
) {

    private val context = view.context
    private val disposables = CompositeDisposable()

    private val continueButton: VkLoadingButton
    /**
     * This becomes true only after the server call succeeds, and the close listener reads it to
     * tell a cancel from a confirm.
     */
    private var confirmed: Boolean = false

    private val termsController: TermsControllerNew

    private val appOpenCloseCallback: VkWebAppOpenCallback = object : VkWebAppOpenCallback {
        override fun onWebAppOpen(appId: Long) {
            // No action
        }

        override fun onWebAppClose(appId: Long) {
            // A close counts as a cancel only if the panel was on screen and not yet confirmed, so
            // closing before show or after confirming reports nothing.
            if (view.isVisible && !isConfirmed()) {
                vkUiPresenter.analytics?.onUnverifiedScreenCancel()
            }
        }
    }

    private fun openLink(link: String) {
        // Any exception thrown while parsing is swallowed, and the link is then simply not opened.
        runCatching { Uri.parse(link) }.getOrNull()?.let { uri ->
            superappLinksBridge.openTermsUri(context = context, uri = uri)
        }
    }

    init {
        val presenter = object : TermsPresenter {
            override var termsAreConfirmed: Boolean = true

            override fun onPrivacyLinkCLick() {
                openLink(privacyPolicyUrl)
            }

            override fun onTermsLinkClick() {
                openLink(userAgreementUrl)
            }
        }

        continueButton = view.findViewById(R.id.vk_apps_unverified_continue)
        val cancelButton = view.findViewById<TextView>(R.id.vk_apps_unverified_cancel)
        val termsDescription = view.findViewById<TextView>(R.id.vk_apps_unverified_terms)

        view.background = CardsDrawable.getCard16TopDrawable(context)

        continueButton.setOnClickListenerWithLock { requestConfirmation() }

        cancelButton.setOnClickListenerWithLock {
            browserView.finishApp()
        }

        // This is an empty string when the button has no text.
        val buttonText = continueButton.text?.toString().orEmpty()
        val termsColor = context.resolveColor(R.attr.vk_text_subhead)
        termsController = TermsControllerNew(
            presenter = presenter,
            termsTextView = termsDescription,
            textButton = buttonText,
            hideTermsIfNotAgreedEnotered = false,
            termsColor = termsColor
        )
        // The callback is inserted at the head of the listener list rather than appended.
        vkUiPresenter.openAppListeners.add(0, appOpenCloseCallback)
    }

    fun onDestroyView() {
        // Without this removal the presenter would keep a reference to this helper after its view
        // is gone.
        vkUiPresenter.openAppListeners.remove(appOpenCloseCallback)
        disposables.clear()
        termsController.onDestroyView()
    }

    fun isConfirmed() = confirmed

    fun show() {
        view.setVisible()
        vkUiPresenter.analytics?.onUnverifiedScreenShow()
    }

    private fun requestConfirmation() {
        // The loading state starts on subscription. doOnError turns it off before showError runs,
        // since doOnError fires ahead of the subscriber's error handler.
        val disposable = superappApi.app.setUnverifiedScreenShown(vkUiPresenter.appId)
            .doOnSubscribe {
                showLoading(it)
            }
            .doOnError {
                hideLoading(it)
            }
            .subscribe(
                this::onConfirmed,
                this::showError
            )

        disposable.addTo(disposables)
    }

    private fun showLoading(disposable: Disposable) {
        continueButton.setLoading(true)
    }

    private fun hideLoading(throwable: Throwable) {
        continueButton.setLoading(false)
    }

    private fun onConfirmed(shown: Boolean) {
        confirmed = true
        vkUiPresenter.analytics?.onUnverifiedScreenConfirm()
        browserView.loadUrl(false)
    }

    /**
     * The throwable is not shown; every failure gets the same generic toast.
     */
    fun showError(throwable: Throwable) {
        val errorTitle = context.getString(R.string.vk_apps_error_has_occured)

        superappUiRouter.showToast(errorTitle)
    }
}
