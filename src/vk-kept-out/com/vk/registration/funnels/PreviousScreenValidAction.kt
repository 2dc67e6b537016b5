/*
 * Wraps an action so that it runs only when the tracker's screen stack has a previous screen.
 */
package com.vk.registration.funnels

internal class PreviousScreenValidAction(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (RegistrationFunnelsTracker.isPreviousScreenValid()) {
            action()
        }
    }
}
