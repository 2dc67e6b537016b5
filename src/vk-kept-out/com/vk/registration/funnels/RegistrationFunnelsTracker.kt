/*
 * Keeps registration funnel state in one object and turns screen transitions into analytics
 * events. Each handler first sets the current screen on the shared screen stack. sendEvent then
 * builds a TypeRegistrationItem from the stack's current screen, the merged per-screen fields and
 * the stored session values (sid, silent token, subcode, provider count), and sends it. Some
 * handlers run on the caller's thread. The others wrap the work in an action object and pass it to
 * ThreadUtils.runUiThread. The stack and sid are carried across a Bundle by saveState and init.
 */
package com.vk.registration.funnels

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.vk.stat.sak.model.builders.RegistrationEventBuilder
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem.EventType
import com.vk.superapp.core.utils.ThreadUtils
import com.vk.superapp.core.utils.VKCLogger

object RegistrationFunnelsTracker {

    /**
     * Holds per-screen field lists registered through setScreenFields. sendEvent passes them to
     * getFieldsForScreens together with the source screen, the target screen and the event's own
     * fields.
     */
    private val screenFieldsHolder = RegistrationScreenFieldsHolder()
    /**
     * Shared stack of visited screens. Its current entry is the source screen of every event, and
     * its previous entry is the fallback return target. init replaces the whole stack when
     * restoring state.
     */
    internal var screens = RegistrationFunnelScreenStack()

    /**
     * Set once by init. While it is null, sendEvent sends events without a client id.
     */
    private var appContext: Context? = null
    private var registrationSid: String? = null
    private var silentToken: String? = null
    private var silentTokenUuid: String? = null
    /**
     * One-shot value: onSubcodeReceived sets it and the next sendEvent clears it.
     */
    private var subcode: Int? = null
    /**
     * sendEvent does not clear this, so it goes out with each later event until
     * onAuthProvidersReceived replaces it.
     */
    private var authProvidersAmount: Int? = null

    /**
     * Callers update the stack before calling, so that the source screen is the one being
     * reported. When the stack has no current screen, the source is NOWHERE. eventScreen is the
     * target, and null means an event with no target.
     */
    internal fun sendEvent(
        eventType: EventType,
        eventScreen: EventScreen?,
        fields: ArrayList<RegistrationFieldItem>?,
        userId: Long?
    ) {
        val uuid = appContext?.let { registrationFunnelsBridge.clientId(it) }
        val curScreen = screens.current ?: EventScreen.NOWHERE
        val actualFields = screenFieldsHolder.getFieldsForScreens(curScreen, eventScreen, fields)
        VKCLogger.d("<$eventType> $curScreen -> $eventScreen")
        val item = TypeRegistrationItem(
            event = eventType,
            sid = registrationSid,
            clientId = uuid,
            silentToken = silentToken,
            silentTokenUuid = silentTokenUuid,
            userId = userId,
            eventFields = actualFields,
            targetScreen = eventScreen,
            subcode = subcode,
            authSdkProviders = authProvidersAmount
        )
        RegistrationEventBuilder(curScreen, item).buildAndSend()
        // The subcode is sent only with the next event
        subcode = null
    }

    /**
     * Reports an event with no target screen, with the stack's current screen as source. It runs
     * inside ThreadUtils.runUiThread instead of directly on the caller's thread.
     */
    fun event(eventType: EventType, fields: ArrayList<RegistrationFieldItem>? = null, userId: Long? = null) {
        ThreadUtils.runUiThread {
            sendEvent(eventType, null, fields, userId)
        }
    }

    fun getEventScreen(fragment: Fragment?): EventScreen? = (fragment as? RegistrationFunnelHost)?.eventScreen

    /**
     * Passes the fragment's fields to collectInfo. If the fragment does not implement
     * TrackingFieldsProvider, collectInfo gets null.
     */
    fun getTrackingFields(fragment: Fragment?): ArrayList<RegistrationFieldItem> =
        collectInfo((fragment as? TrackingFieldsProvider)?.actualFields())

    /**
     * Runs only while appContext is null, so later calls are ignored. The bundle is expected to
     * hold the stack that saveState wrote under "registration_screens". The non-null assertion
     * throws if that entry is missing or has another type.
     */
    fun init(context: Context, bundle: Bundle?) {
        if (appContext == null) {
            appContext = context.applicationContext
            bundle?.run {
                screens = (getParcelable<Parcelable>("registration_screens") as? RegistrationFunnelScreenStack)!!
                registrationSid = getString("registration_sid")
            }
        }
    }

    /**
     * The external checks compare against PHONE_CHANGE_ACCOUNT. The valid checks only test whether
     * the stack has a current or previous entry.
     */
    fun isCurrentScreenExternal() = screens.current == EventScreen.PHONE_CHANGE_ACCOUNT
    fun isCurrentScreenValid() = screens.current != null
    fun isPreviousScreenExternal() = screens.previous == EventScreen.PHONE_CHANGE_ACCOUNT
    fun isPreviousScreenValid() = screens.previous != null

    fun markScreenSkippable(eventScreen: EventScreen?) {
        ThreadUtils.runUiThread { ScreenSkippableAction(eventScreen)() }
    }

    fun onAuthProvidersReceived(amount: Int) {
        authProvidersAmount = amount
    }

    fun onExchangeSilentToken(silentToken: String, silentTokenUuid: String, eventType: EventType) {
        // The token is attached only to this single event, on the thread that sends it
        ThreadUtils.runUiThread {
            this.silentToken = silentToken
            this.silentTokenUuid = silentTokenUuid
            // finally clears both token fields even if sending throws, so no later event carries
            // them.
            try { sendEvent(eventType, null, null, null) } finally {
                this.silentToken = null
                this.silentTokenUuid = null
            }
        }
    }

    /**
     * Sends SCREEN_PROCEED but goes through ScreenReturnAction. After the event, the stack is
     * rewound to the target instead of having the target pushed.
     */
    fun onReturnFromDialogWithAction(current: EventScreen?, to: EventScreen? = null, fields: ArrayList<RegistrationFieldItem>? = null) {
        ScreenReturnAction(to, current, EventType.SCREEN_PROCEED, fields).let { action -> ThreadUtils.runUiThread { action() } }
    }

    /**
     * The screen is set before sending so the blur is reported from it. Element tracking is
     * cleared afterwards for the next screen.
     */
    fun onScreenBlur(current: EventScreen?, fields: ArrayList<RegistrationFieldItem>? = null) {
        updateCurrent(current)
        sendEvent(eventType = EventType.SCREEN_BLUR, eventScreen = null, fields = fields, userId = null)
        RegistrationElementsTracker.reset()
    }

    fun onScreenFail(current: EventScreen?, to: EventScreen?, failType: EventType) {
        updateCurrent(current)
        sendEvent(failType, to, null, null)
    }

    fun onScreenFocus(current: EventScreen?) {
        updateCurrent(current)
        sendEvent(EventType.SCREEN_FOCUS, null, null, null)
    }

    /**
     * Returns the screen being left. Example: current is null, the stack's current is A and to is
     * B. The call sends A -> B, makes B current with the skip flag, and returns A. If the stack
     * has no current screen after the first update and to is null, nothing is sent.
     */
    fun onScreenProceed(current: EventScreen?, to: EventScreen?, fields: ArrayList<RegistrationFieldItem>? = null, skipWhenReturningBack: Boolean = false): EventScreen? {
        val currentScreen = current ?: screens.current
        updateCurrent(currentScreen)
        return if (screens.current == null && to == null) currentScreen
        else {
            sendEvent(EventType.SCREEN_PROCEED, to, fields, null)
            // The target becomes current only after sending, so the event's source is still the
            // screen being left.
            updateCurrent(to, skipWhenReturningBack)
            RegistrationElementsTracker.reset()
            currentScreen
        }
    }

    /**
     * Deferred to the UI thread as a RecordRegistrationFunnelAction carrying SCREEN_PROCEED.
     */
    fun onScreenProceedWithSubstitute(current: EventScreen?, to: EventScreen?, fields: ArrayList<RegistrationFieldItem>? = null) {
        RecordRegistrationFunnelAction(current, to, EventType.SCREEN_PROCEED, fields).let { action -> ThreadUtils.runUiThread { action() } }
    }

    /**
     * Deferred return. When to is null, the target falls back to the stack's previous screen, and
     * the stack is rewound to that target.
     */
    fun onScreenReturn(current: EventScreen?, to: EventScreen?, fields: ArrayList<RegistrationFieldItem>? = null) {
        ScreenReturnAction(to, current, EventType.SCREEN_RETURN, fields).let { action -> ThreadUtils.runUiThread { action() } }
    }

    /**
     * Same deferral as onScreenProceedWithSubstitute, but with SCREEN_SKIP.
     */
    fun onScreenSkip(current: EventScreen?, to: EventScreen?, fields: ArrayList<RegistrationFieldItem>? = null) {
        RecordRegistrationFunnelAction(current, to, EventType.SCREEN_SKIP, fields).let { action -> ThreadUtils.runUiThread { action() } }
    }

    fun onSeeMore(current: EventScreen?) {
        updateCurrent(current)
        sendEvent(EventType.SEE_MORE, null, null, null)
    }

    fun onSelectSubject(current: EventScreen?) {
        updateCurrent(current)
        sendEvent(EventType.SELECT_SUBJECT, null, null, null)
    }

    /**
     * Kept for every later event and written to the bundle by saveState.
     */
    fun onSidReceived(sid: String?) {
        registrationSid = sid
    }

    fun onSubcodeReceived(subcode: Int) {
        RegistrationFunnelsTracker.subcode = subcode
    }

    fun onSubscribeCommunity(current: EventScreen?) {
        updateCurrent(current)
        sendEvent(EventType.SUBSCRIBE_COMMUNITY, null, null, null)
    }

    fun onUnsubscribeCommunity(current: EventScreen?) {
        updateCurrent(current)
        sendEvent(EventType.UNSUBSCRIBE_COMMUNITY, null, null, null)
    }

    fun reset() {
        ThreadUtils.runUiThread { ClearRegistrationFunnelAction.action() }
    }

    /**
     * Writes the two keys that init reads back. The token, subcode and provider count are not
     * saved.
     */
    fun saveState(bundle: Bundle) {
        bundle.run {
            putParcelable("registration_screens", screens)
            putString("registration_sid", registrationSid)
        }
    }

    /**
     * Stored fields are handed to getFieldsForScreens on each later sendEvent.
     */
    fun setScreenFields(screen: EventScreen, fields: ArrayList<RegistrationFieldItem>) {
        screenFieldsHolder.addFieldsForScreen(screen, fields)
    }

    /**
     * skipWhenReturningBack is forwarded to the stack unchanged.
     */
    fun updateCurrent(current: EventScreen?, skipWhenReturningBack: Boolean = false) {
        screens.updateCurrent(current, skipWhenReturningBack)
    }

    /**
     * The current fragment's fields and screen are read before backPressed, because the pop may
     * replace that fragment. If the back stack was empty beforehand, the return target is the
     * stack's previous screen rather than the fragment now in the container. The return is then
     * posted through onScreenReturn.
     */
    fun wrapBackPressed(fragmentManager: FragmentManager, containerId: Int, backPressed: () -> Unit) {
        val fragment = fragmentManager.findFragmentById(containerId)
        val fields = getTrackingFields(fragment)
        val curEventScreen = getEventScreen(fragment)
        val oldBackStackEntryCount = fragmentManager.backStackEntryCount
        backPressed()
        val returnScreen = if (oldBackStackEntryCount > 0) getEventScreen(fragmentManager.findFragmentById(containerId)) else screens.previous
        onScreenReturn(curEventScreen, returnScreen, fields)
    }
}
