/*
 * Captures the arguments of onScreenProceed so the call can run later when invoked. The screen
 * that onScreenProceed returns is discarded.
 */
package com.vk.registration.funnels

import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem

internal class ScreenProceedAction(
    private val current: EventScreen?,
    private val to: EventScreen?,
    private val fields: ArrayList<RegistrationFieldItem>?,
    private val skipWhenReturningBack: Boolean
) : () -> Unit {

    override fun invoke() {
        RegistrationFunnelsTracker.onScreenProceed(current, to, fields, skipWhenReturningBack)
    }
}
