/*
 * Deferred return step. When invoked, it reports leaving currentScreen for a target screen and
 * then rewinds the tracker's screen stack to that target. The tracker posts it for returns and
 * dialog results.
 */
package com.vk.registration.funnels

import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem.EventType

internal class ScreenReturnAction(
    private val screen: EventScreen?,
    private val currentScreen: EventScreen?,
    private val eventType: EventType,
    private val fields: ArrayList<RegistrationFieldItem>?,
) : () -> Unit {

    override fun invoke() {
        // The target falls back to the stack's previous screen and then to NOWHERE, so the event
        // and the stack reset always get a non-null screen.
        val returnScreen: EventScreen = screen ?: RegistrationFunnelsTracker.screens.previous ?: EventScreen.NOWHERE
        RegistrationFunnelsTracker.updateCurrent(currentScreen)
        RegistrationFunnelsTracker.sendEvent(eventType, returnScreen, fields, null)
        // The stack is rewound only after sending, so the event still reports currentScreen as its
        // source.
        RegistrationFunnelsTracker.screens.resetToOrReplaceLast(returnScreen)
    }
}
