/*
 * Loads a mini app by id for the shortcut screen. Each load first hides the error. When no user is
 * logged in, it asks the view to open authorization. Otherwise it resolves the app's URL through
 * the API and passes the result to the view. A registered auth callback repeats the load after
 * login, and detachView unregisters it and clears pending requests.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import com.vk.api.sdk.VKHost
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.core.extensions.addTo
import com.vk.superapp.api.dto.app.ResolvingResult
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.bridges.superappAuth
import com.vk.superapp.core.utils.WebLogger
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ShortcutPresenter(
    private val view: ShortcutContract.View,
    private val appId: Long
) : ShortcutContract.Presenter {

    private val disposables = CompositeDisposable()

    /**
     * The callback is registered in attachView, so a login that finishes while the screen is alive
     * starts the load again without a retry tap.
     */
    private val authCallback: AuthCallback = object : AuthCallback {
        override fun onAuth(authResult: AuthResult) {
            loadApp()
        }
    }

    override fun attachView() {
        AuthLib.addAuthCallback(authCallback)
        loadApp()
    }

    override fun detachView() {
        AuthLib.removeAuthCallback(authCallback)
        // clear disposes pending requests but keeps the container usable, so a later attachView
        // can add new ones.
        disposables.clear()
    }

    override fun onTryAgainClick() {
        loadApp()
    }

    private fun loadApp() {
        view.hideError()

        if (!superappAuth.isLoggedIn()) {
            view.openAuth(appId)
            // The error block is shown alongside the auth screen, so a retry button is present if
            // the user comes back without logging in.
            view.showError()
        } else {
            val disposable = superappApi.app
                .sendAppResolveByUrl("https://${VKHost.getHost()}/app${appId}")
                .subscribe(this::onAppResolved, this::onAppResolveError)
            disposable.addTo(disposables)
        }
    }

    private fun onAppResolved(resolvingResult: ResolvingResult) {
        view.onAppLoadedSuccess(resolvingResult)
    }

    private fun onAppResolveError(e: Throwable) {
        WebLogger.e(e)
        view.showError()
    }
}
