/*
 * Tracks the funnel around an OAuth step. startOAuth proceeds into the OAuth screen and remembers
 * the screen it left. onError reports a return to that screen, and onSuccess reports a proceed
 * back to it.
 */
package com.vk.registration.funnels

import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen

class RegistrationOAuthDelegate(private val oauthEventScreen: EventScreen) {

    /**
     * Null until startOAuth runs. In that case ScreenReturnAction falls back to the stack's
     * previous screen.
     */
    private var proceededScreen: EventScreen? = null

    fun onError() {
        RegistrationFunnelsTracker.onScreenReturn(oauthEventScreen, proceededScreen)
    }

    fun onSuccess() {
        RegistrationFunnelsTracker.onReturnFromDialogWithAction(oauthEventScreen, proceededScreen)
    }

    fun startOAuth() {
        proceededScreen = RegistrationFunnelsTracker.onScreenProceed(null, oauthEventScreen)
    }
}
