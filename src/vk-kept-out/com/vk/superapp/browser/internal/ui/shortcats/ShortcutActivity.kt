/*
 * Hosts a mini app opened from a home screen shortcut. The activity reads the app id from its
 * intent, hands it to ShortcutPresenter and acts as that presenter's view. The presenter drives
 * loading and calls back to show or hide the error block, to open authorization, or to deliver the
 * resolved app, which the activity places into a VkBrowserFragment. The retry button routes back
 * into the presenter. The presenter is attached at the end of onCreate and detached in onDestroy.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.vk.core.extensions.setGone
import com.vk.core.extensions.setVisible
import com.vk.superapp.api.dto.app.ResolvingResult
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.bridges.SuperappContext
import com.vk.superapp.bridges.superappAuth
import com.vk.superapp.bridges.superappInternalUi
import com.vk.superapp.bridges.superappUi
import com.vk.superapp.browser.R
import com.vk.superapp.browser.ui.VkBrowserFragment
import com.vk.superapp.core.utils.WebLogger

class ShortcutActivity : AppCompatActivity(), ShortcutContract.View {

    private lateinit var errorContainer: ViewGroup

    private lateinit var presenter: ShortcutPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        with(superappInternalUi) { setTheme(getSakTheme(superappUi)) }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.vk_shortcut_activity)

        // Without an app id the activity closes at once and presenter stays uninitialized, which
        // is why onDestroy checks isInitialized before detaching.
        if (!intent.hasExtra(PARAM_APP_ID)) {
            WebLogger.e("App id is required param!")
            finish()
            return
        }

        // The -1 default is never reached, because the extra was checked just above.
        presenter = ShortcutPresenter(this, intent.getLongExtra(PARAM_APP_ID, -1))

        errorContainer = findViewById(R.id.error)
        findViewById<View>(R.id.error_retry).setOnClickListener(::onRetryClick)

        // Attaching comes last because loading calls hideError right away, and that needs
        // errorContainer to be assigned.
        presenter.attachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::presenter.isInitialized) presenter.detachView()
    }

    override fun onAppLoadedSuccess(resolvingResult: ResolvingResult) {
        // The add is skipped when the container already holds a fragment, so a second successful
        // load, for example after a retry or a login, does not stack another browser.
        if (supportFragmentManager.findFragmentById(R.id.vk_miniapp_container_id) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.vk_miniapp_container_id,
                    VkBrowserFragment.newInstance(
                        app = resolvingResult.app,
                        viewUrl = resolvingResult.embeddedUrl.viewUrl,
                        referrer = intent?.getStringExtra(PARAM_REF)
                    ),
                    FRAGMENT_SHORTCUT_OPEN_TAG
                )
                .commitAllowingStateLoss()
        }
    }

    override fun openAuth(appId: Long) {
        superappAuth.openAuth(
            context = this,
            authTag = "ShortcutAuth",
            raFeature = SuperappContext.MiniApp(appId)
        )
    }

    override fun showError() {
        errorContainer.setVisible()
    }

    override fun hideError() {
        errorContainer.setGone()
    }

    private fun onRetryClick(view: View) {
        presenter.onTryAgainClick()
    }

    companion object {

        private const val PARAM_APP_ID = "app_id"

        private const val PARAM_REF = "ref"

        private const val FRAGMENT_SHORTCUT_OPEN_TAG = "shortcut_open"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
         * activity.
         */
        fun createIntentForShortcut(
            context: Context,
            app: WebApiApplication
        ): Intent = Intent(context, ShortcutActivity::class.java)
            .putExtra(PARAM_APP_ID, app.id)
            .setAction(Intent.ACTION_VIEW)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
