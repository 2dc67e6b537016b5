/*
 * Turns moments in the registration and login flow into analytics calls on two trackers,
 * RegistrationFunnelsTracker and RegistrationElementsTracker. There are three kinds of call. Plain
 * events go to RegistrationFunnelsTracker.event with an optional list of field items. Screen moves
 * (proceed, return, skip, fail, proceed with substitute) are either made directly or wrapped in
 * runIfScreenValid or openScreen, which hand the work to the UI thread. Flow starts call reset on
 * both trackers before the first screen is logged. Field items are built by create, and
 * buildAuthParams chooses between a QR code id and an auth code id from the screen.
 */
package com.vk.registration.funnels

import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.core.utils.ThreadUtils

/**
 * Holds no state of its own; whatever flow state exists lives in the two trackers it calls.
 */
object RegistrationFunnel {

    /**
     * Lets the caller pick both the event type and the fields; with no fields given, null is
     * forwarded.
     */
    fun onAuthFullyCompleted(
        event: SchemeStatSak.TypeRegistrationItem.EventType,
        fields: ArrayList<SchemeStatSak.RegistrationFieldItem>? = null
    ) {
        RegistrationFunnelsTracker.event(event, fields)
    }

    fun onProceedFromRegistrationEmailPassword() {
        // Inside the validity check, the elements tracker is told which screen is being left
        // (ENTER_EMAIL_HAVE_PASSWORD) before the funnel tracker logs the move to AUTH_PASSWORD.
        // Passing null as the first argument means no source screen is supplied.
        runIfScreenValid {
            RegistrationElementsTracker.onProceedFromScreen(
                SchemeStatSak.EventScreen.ENTER_EMAIL_HAVE_PASSWORD
            )
            RegistrationFunnelsTracker.onScreenProceed(
                null,
                SchemeStatSak.EventScreen.AUTH_PASSWORD
            )
        }
    }

    fun onProceedFromRegistrationSatPassword() {
        // Same two-step shape as onProceedFromRegistrationEmailPassword, but the screen left is
        // ENTER_PHONE_HAVE_PASSWORD. Both methods lead to AUTH_PASSWORD.
        runIfScreenValid {
            RegistrationElementsTracker.onProceedFromScreen(
                SchemeStatSak.EventScreen.ENTER_PHONE_HAVE_PASSWORD
            )
            RegistrationFunnelsTracker.onScreenProceed(
                null,
                SchemeStatSak.EventScreen.AUTH_PASSWORD
            )
        }
    }

    fun onAvailableAuthWithoutPassword() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.AVAILABLE_AUTH_WITHOUT_PASSWORD)
    }

    fun onUseAuthDataFromAccountManager() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.TOKEN_RELOAD_FROM_AM)
    }

    fun onCommonServerError() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.COMMON_SERVER_ERROR)
    }

    fun onNoAvailableFactors() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ALERT_NO_AVAILABLE_FACTORS)
    }

    fun onInputNumberInteraction() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.INPUT_NUMBER_INTERACTION)
    }

    fun onSelectCountry() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SELECT_COUNTRY)
    }

    fun onSelectCountryDone(countryId: String) {
        // Builds a one-item list holding the country id under SELECT_COUNTRY_NAME;
        // onProceedOtherCountryCode builds the same list for a different event type.
        val item = create(SchemeStatSak.RegistrationFieldItem.Name.SELECT_COUNTRY_NAME, countryId)
        val fields = ArrayList<SchemeStatSak.RegistrationFieldItem>()
        fields.add(item)
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SELECT_COUNTRY_DONE, fields)
    }

    fun onProceedOtherCountryCode(countryId: String) {
        val item = create(SchemeStatSak.RegistrationFieldItem.Name.SELECT_COUNTRY_NAME, countryId)
        val fields = ArrayList<SchemeStatSak.RegistrationFieldItem>()
        fields.add(item)
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.PROCEED_OTHER_COUNTRY_CODE, fields)
    }

    fun onInputPhone() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.INPUT_PHONE)
    }

    fun onSexDetected() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SEX_DETECTED)
    }

    fun onSelectAuthByPhone() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SELECT_AUTH_BY_PHONE)
    }

    fun onSelectAuthByPassword() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SELECT_AUTH_BY_PASSWORD)
    }

    fun onInputCodeInteraction() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.INPUT_CODE_INTERACTION)
    }

    fun onSmsCodeDetected() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SMS_CODE_DETECTED)
    }

    fun onResendSmsFailed() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.RESEND_SMS_CODE_FAILED)
    }

    fun onSendSmsFailed() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SEND_SMS_CODE_FAILED)
    }

    fun onQrScreenOpened(authId: String, appId: Int?, isExternal: Boolean) {
        // The source field holds one of two literal strings picked by isExternal, so true gives
        // "external_camera" and false gives "internal_camera".
        val item = create(
            SchemeStatSak.RegistrationFieldItem.Name.QR_CODE_SOURCE,
            (if (isExternal) "external_camera" else "internal_camera")
        )
        // The list holds three items in a fixed order: source, QR_CODE_ID, APP_ID.
        // appId.toString() on a null Int gives the text "null", so a null appId still yields an
        // APP_ID item.
        val list = arrayListOf(
            item,
            create(SchemeStatSak.RegistrationFieldItem.Name.QR_CODE_ID, authId),
            create(SchemeStatSak.RegistrationFieldItem.Name.APP_ID, appId.toString())
        )
        // Goes through openScreen, so it runs on the UI thread with no validity check.
        // QR_CODE_ASK_CONFIRM is also one of the two screens onAllowModalAuth acts on.
        openScreen(SchemeStatSak.EventScreen.QR_CODE_ASK_CONFIRM, list)
    }

    fun onReturnFromCaptcha(isFilled: Boolean) {
        // The CAPTCHA_STATUS value comes from toAnalyticsBoolean(isFilled). The return is logged
        // from FAST_LOGIN_CAPTCHA, the screen onProceedToCaptcha moves to.
        runIfScreenValid {
            val fields = arrayListOf(
                create(SchemeStatSak.RegistrationFieldItem.Name.CAPTCHA_STATUS, toAnalyticsBoolean(isFilled))
            )
            RegistrationFunnelsTracker.onScreenReturn(SchemeStatSak.EventScreen.FAST_LOGIN_CAPTCHA, null, fields)
        }
    }

    fun onLogout(reason: String, userId: Long) {
        val fields = ArrayList<SchemeStatSak.RegistrationFieldItem>()
        fields.add(create(SchemeStatSak.RegistrationFieldItem.Name.LOGOUT_REASON, reason))
        // This is the one event call here that also passes a user id as a third argument.
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.FULL_LOGOUT, fields, userId)
    }

    fun onMvkAuthSuccess(
        authId: String,
        currentScreen: SchemeStatSak.EventScreen? = null,
        appId: Int?
    ) {
        // currentScreen is used twice. buildAuthParams uses it to choose the id field name, and
        // openScreen gets it as the source screen. Example: authId "a1", QR_CODE_ASK_CONFIRM,
        // appId 7 gives [QR_CODE_ID=a1, APP_ID=7]. A null appId becomes "null" through toString
        // before buildAuthParams sees it, so the APP_ID item is kept.
        openScreen(
            SchemeStatSak.EventScreen.ALERT_AUTH_SUCCESS,
            buildAuthParams(authId, currentScreen, appId.toString()),
            currentScreen
        )
    }

    fun onIncorrectPhone(countryId: String, phone: String) {
        val fields = ArrayList<SchemeStatSak.RegistrationFieldItem>()
        fields.add(create(SchemeStatSak.RegistrationFieldItem.Name.SELECT_COUNTRY_NAME, countryId))
        fields.add(create(SchemeStatSak.RegistrationFieldItem.Name.PHONE_NUMBER, phone))
        // Sends the country id and the raw phone string together; the overload further down takes
        // a ready-made list instead.
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.INCORRECT_PHONE_NUMBER, fields)
    }

    fun onMvkAuthOpened(authId: String, appId: Int?) {
        // Unlike the QR path, the id goes under AUTH_CODE_ID, and the screen opened is
        // ENTRY_ASK_CONFIRM.
        val list = arrayListOf(
            create(SchemeStatSak.RegistrationFieldItem.Name.AUTH_CODE_ID, authId),
            create(SchemeStatSak.RegistrationFieldItem.Name.APP_ID, appId.toString())
        )
        openScreen(SchemeStatSak.EventScreen.ENTRY_ASK_CONFIRM, list)
    }

    fun onAllowModalAuth(authId: String, eventScreen: SchemeStatSak.EventScreen, appId: Int?) {
        // Only the two confirm screens produce an event: QR_CODE_ASK_CONFIRM gives
        // ENTRY_BY_QR_CODE_CONFIRM_TAP and ENTRY_ASK_CONFIRM gives ENTRY_CONFIRM_TAP. Any other
        // screen logs nothing. Passing eventScreen to buildAuthParams makes the QR branch name its
        // id QR_CODE_ID.
        when (eventScreen) {
            SchemeStatSak.EventScreen.QR_CODE_ASK_CONFIRM -> RegistrationFunnelsTracker.event(
                SchemeStatSak.TypeRegistrationItem.EventType.ENTRY_BY_QR_CODE_CONFIRM_TAP,
                buildAuthParams(authId, eventScreen, appId.toString())
            )
            SchemeStatSak.EventScreen.ENTRY_ASK_CONFIRM -> RegistrationFunnelsTracker.event(
                SchemeStatSak.TypeRegistrationItem.EventType.ENTRY_CONFIRM_TAP,
                buildAuthParams(authId, eventScreen, appId.toString())
            )
            else -> {}
        }
    }

    fun onUnsafeAuthError(authId: String, appId: String? = null) {
        // With a null screen the id is named AUTH_CODE_ID. When appId is left at its null default,
        // the APP_ID item is dropped, so onUnsafeAuthError("x") sends [AUTH_CODE_ID=x].
        RegistrationFunnelsTracker.event(
            SchemeStatSak.TypeRegistrationItem.EventType.ALERT_UNSAFE_AUTH_ERROR,
            buildAuthParams(authId, null, appId)
        )
    }

    fun onUnifiedAccountAllServices() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.UNIFIED_ACCOUNT_ALL_SERVICES)
    }

    fun onAnotherWayAuthClicked() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.CHOOSE_ANOTHER_WAY)
    }

    fun onYandexIdNewNumberClick() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.YANDEX_NEW_NUMBER)
    }

    fun onVkcMigrationLoading() {
        // The explicit nulls match openScreen's defaults.
        openScreen(SchemeStatSak.EventScreen.VKC_ACCOUNT_LINK_LOADING, null, null)
    }

    fun onProceedToOAuthPhoneNumber() {
        openScreen(SchemeStatSak.EventScreen.OAUTH_REGISTRATION_PHONE)
    }

    fun onQrSimilarRequest(authId: String, currentScreen: SchemeStatSak.EventScreen? = null, appId: String? = null) {
        // The three QR alert methods share this shape and differ only in the alert screen.
        // currentScreen picks the id field name and also becomes login_source_screen.
        openScreen(
            SchemeStatSak.EventScreen.ALERT_AUTH_FLOOD_CONTROL_ERROR,
            buildAuthParams(authId, currentScreen, appId),
            login_source_screen = currentScreen
        )
    }

    fun onQrNetworkProblem(authId: String, currentScreen: SchemeStatSak.EventScreen? = null, appId: String? = null) {
        openScreen(
            SchemeStatSak.EventScreen.ALERT_AUTH_NETWORK_ERROR,
            buildAuthParams(authId, currentScreen, appId),
            login_source_screen = currentScreen
        )
    }

    fun onQrUnknownError(authId: String, currentScreen: SchemeStatSak.EventScreen? = null, appId: String? = null) {
        openScreen(
            SchemeStatSak.EventScreen.ALERT_AUTH_UNKNOWN_ERROR,
            buildAuthParams(authId, currentScreen, appId),
            login_source_screen = currentScreen
        )
    }

    fun onSberIdNewNumberClick() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SBER_NEW_NUMBER)
    }

    fun onTinkoffIdNewNumberClick() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.TINKOFF_NEW_NUMBER)
    }

    fun onStartWithProceedAs(accountsCount: Int) {
        // Both trackers are reset on the calling thread before openScreen is called, so the reset
        // comes before the START_PROCEED_AS screen is logged. The account count is sent as text,
        // for example 2 becomes "2".
        RegistrationFunnelsTracker.reset()
        RegistrationElementsTracker.reset()
        val fields = ArrayList<SchemeStatSak.RegistrationFieldItem>()
        fields.add(create(SchemeStatSak.RegistrationFieldItem.Name.ACCOUNTS_CNT, accountsCount.toString()))
        openScreen(SchemeStatSak.EventScreen.START_PROCEED_AS, fields)
    }

    /**
     * The six smart lock methods each forward one fixed event type with no fields.
     */
    fun onSmartLockUseSuggest() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SMART_LOCK_USE_SUGGEST)
    }

    fun onSmartLockUseCanceled() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SMART_LOCK_USE_CANCELED)
    }

    fun onSmartLockUseAgreed() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SMART_LOCK_USE_AGREED)
    }

    fun onSmartLockSaveSuggest() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SMART_LOCK_SAVE_SUGGEST)
    }

    fun onSmartLockSavingConfirmed() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SMART_LOCK_SAVING_CONFIRMED)
    }

    fun onSmartLockSavingDeclined() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SMART_LOCK_SAVING_DECLINED)
    }

    fun onRegistrationEmailNotFound() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.REGISTRATION_EMAIL_NOT_FOUND)
    }

    fun onEmailRegistrationAllowed() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.EMAIL_REG_ALLOWED)
    }

    fun onEmailRegistrationDenied() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.EMAIL_REG_DENIED)
    }

    fun onIncorrectPhone(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        // Takes a list built by the caller, which may be null, instead of building the country and
        // phone items itself.
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.INCORRECT_PHONE_NUMBER, fields)
    }

    fun onIncorrectCaptcha() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.INCORRECT_CAPTCHA)
    }

    fun onAuthCodeIrrelevant(authId: String, appId: String? = null) {
        // Same field rules as onUnsafeAuthError, with ALERT_REFRESH_ERROR as the event type.
        RegistrationFunnelsTracker.event(
            SchemeStatSak.TypeRegistrationItem.EventType.ALERT_REFRESH_ERROR,
            buildAuthParams(authId, null, appId)
        )
    }

    fun onExistingPhoneNumber() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.EXISTING_PHONE_NUMBER)
    }

    fun onSilentAuthObtainAccountsError() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SILENT_AUTH_INFO_OBTAIN_ERROR)
    }

    fun onNoUserAccountTap() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.NO_USER_ACCOUNT_TAP)
    }

    fun onProceedToNowhere(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>? = null) {
        // The screen being left and the target passed to onScreenProceedWithSubstitute are both
        // NO_USER_ACCOUNT. Caller fields, possibly null, are passed through unchanged.
        runIfScreenValid() {
            RegistrationElementsTracker.onProceedFromScreen(SchemeStatSak.EventScreen.NO_USER_ACCOUNT)
            RegistrationFunnelsTracker.onScreenProceedWithSubstitute(null, SchemeStatSak.EventScreen.NO_USER_ACCOUNT, fields)
        }
    }

    fun onRegistrationStart() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.REGISTRATION_START)
    }

    fun onProceedToContactingSupport() {
        // Makes the same two calls as onProceedToHaveAccountSupport.
        runIfScreenValid {
            RegistrationElementsTracker.onProceedFromScreen(SchemeStatSak.EventScreen.NO_USER_ACCOUNT)
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.NO_USER_ACCOUNT_CONTACT_SUPPORT)
        }
    }

    fun onProceedToPhoneRevalidationOpened() {
        openScreen(SchemeStatSak.EventScreen.VERIFICATION_ASK_NUMBER)
    }

    fun onProceedToExistingAccountNoPassword(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        runIfScreenValid {
            // Makes the same call as onProceedToExistingAccount.
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.EXIST_ACCOUNT_ASK_LOGIN, fields)
        }
    }

    fun onProceedToSubProfile() {
        openScreen(SchemeStatSak.EventScreen.PROCEED_AS_WITH_SUBPROFILE)
    }

    fun onProceedToVerificationEnterNumber() {
        runIfScreenValid() {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.VERIFICATION_ENTER_NUMBER)
        }
    }

    // Runs the action on the UI thread, only while the tracker's current screen is valid.
    private fun runIfScreenValid(action: () -> Unit) {
        // The check happens inside the block given to runUiThread. Validity is therefore judged
        // when the block runs on the UI thread, not when the method is called.
        ThreadUtils.runUiThread() {
            // When the screen is not valid, the action is dropped and nothing is kept to retry.
            if (RegistrationFunnelsTracker.isCurrentScreenValid()) {
                action()
            }
        }
    }

    // QR code screens report the id as a QR code id, all others as an auth code id.
    private fun buildAuthParams(
        auth_id: String?,
        current_screen: SchemeStatSak.EventScreen?,
        app_id: String?
    ): ArrayList<SchemeStatSak.RegistrationFieldItem> {
        // Examples: (id "a1", QR_CODE_MAP, null) gives [QR_CODE_ID=a1]; (null, null, "5") gives
        // [APP_ID=5]. With both values null the result is an empty list rather than null.
        var id_name = SchemeStatSak.RegistrationFieldItem.Name.AUTH_CODE_ID
        if (current_screen == SchemeStatSak.EventScreen.QR_CODE_ASK_CONFIRM || current_screen == SchemeStatSak.EventScreen.QR_CODE_MAP)
            id_name = SchemeStatSak.RegistrationFieldItem.Name.QR_CODE_ID
        val list = ArrayList<SchemeStatSak.RegistrationFieldItem>()
        if (auth_id != null) list.add(create(id_name, auth_id))
        if (app_id != null) list.add(create(SchemeStatSak.RegistrationFieldItem.Name.APP_ID, app_id))
        return list
    }

    fun onProceedToStartWithPhone() {
        openScreen(SchemeStatSak.EventScreen.START_WITH_PHONE)
    }

    fun onEduAuthCompleted() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.AUTH_SUBPROFILE)
    }

    fun onProceedToSuccessConfirmPhoneOpened() {
        openScreen(SchemeStatSak.EventScreen.ALERT_PHONE_SUCCESS_VERIFICATION)
    }

    fun onProceedToAlertUnlinkPhoneClosed() {
        // Called directly, with no UI-thread hop and no validity check, unlike the guarded return
        // methods.
        RegistrationFunnelsTracker.onScreenReturn(SchemeStatSak.EventScreen.ALERT_UNLINK_PHONE_NUMBER, null)
    }

    fun onProceedToConsentScreen() {
        runIfScreenValid {
            RegistrationElementsTracker.onProceedFromScreen(SchemeStatSak.EventScreen.AUTH_PASSWORD)
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.AUTH_CONSENT)
        }
    }

    fun onScreenLoadingError(eventScreen: SchemeStatSak.EventScreen? = null) {
        // eventScreen may be null and is passed as the first argument, together with the
        // SCREEN_LOADING_FAILED event type.
        RegistrationFunnelsTracker.onScreenFail(
            eventScreen,
            null,
            SchemeStatSak.TypeRegistrationItem.EventType.SCREEN_LOADING_FAILED
        )
    }

    fun onStartWithLanding() {
        // Same reset order as onStartWithProceedAs: both trackers are reset before START is
        // opened, and no fields are sent.
        RegistrationFunnelsTracker.reset()
        RegistrationElementsTracker.reset()
        openScreen(SchemeStatSak.EventScreen.START)
    }

    fun onModalMapClosed(eventScreen: SchemeStatSak.EventScreen, authId: String, appId: String?) {
        // The closed screen is used both as the screen returned from and to choose the id field
        // name. A null appId drops the APP_ID item.
        RegistrationFunnelsTracker.onScreenReturn(eventScreen, null, buildAuthParams(authId, eventScreen, appId))
    }

    fun onSocialGraphLoginProceed() {
        openScreen(SchemeStatSak.EventScreen.REGISTRATION_IMPORT_CONTACTS)
    }

    fun onSocialGraphLoginSkip() {
        // Skip is logged directly on the calling thread; onSocialGraphLoginProceed logs the same
        // screen through openScreen instead.
        RegistrationFunnelsTracker.onScreenSkip(null, SchemeStatSak.EventScreen.REGISTRATION_IMPORT_CONTACTS)
    }

    fun onSocialGraphLoginImportConfirmation() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.SHOW_IMPORT_CONTACTS_CONFIRMATION_MODAL)
    }

    /**
     * The six fast login button events pair a show with a click, for the plain button, the button
     * with no user found and the button with a user found.
     */
    fun onFastLoginButtonShow() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ONE_TAP_START_BUTTON_SHOW)
    }

    fun onFastLoginButtonClicked() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ONE_TAP_START_BUTTON_CLICK)
    }

    fun onVerificationSendAnotherWayTap() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.VERIFY_BY_ANOTHER_WAY_TAP)
    }

    fun onVerificationContinueTap() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.CONTINUE_VERIFICATION_TAP)
    }

    fun onVerificationSendAgainTap() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.VERIFY_AGAIN_TAP)
    }

    fun onVerificationSmsAlreadySent() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ALERT_SMS_ALREADY_SEND)
    }

    fun onProceedToFastSilentAuthError() {
        runIfScreenValid() {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.FAST_SILENT_AUTH_ERROR)
        }
    }

    fun onAccessTokenProvided() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ACCESS_TOKEN_PROVIDED)
    }

    fun onModalMapOpened(eventScreen: SchemeStatSak.EventScreen, authId: String, appId: String) {
        // appId is a non-null String here, so the result holds both an id item and an APP_ID item.
        // The id item is QR_CODE_ID for QR_CODE_ASK_CONFIRM or QR_CODE_MAP, otherwise
        // AUTH_CODE_ID.
        openScreen(eventScreen, buildAuthParams(authId, eventScreen, appId))
    }

    fun onFastLoginButtonUserNotFound() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ONE_TAP_EMPTY_BUTTON_SHOW)
    }

    fun onFastLoginButtonUserNotFoundClicked() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ONE_TAP_EMPTY_BUTTON_CLICK)
    }

    fun onFastLoginButtonUserFound() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ONE_TAP_USER_BUTTON_SHOW)
    }

    fun onFastLoginButtonUserFoundClicked() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ONE_TAP_USER_BUTTON_CLICK)
    }

    private fun openScreen(
        screen: SchemeStatSak.EventScreen,
        fields: ArrayList<SchemeStatSak.RegistrationFieldItem>? = null,
        login_source_screen: SchemeStatSak.EventScreen? = null,
        sms_was_sent: Boolean = false
    ) {
        // Forwards all four values to onScreenProceed on the UI thread with no validity check.
        // sms_was_sent is set to true only by onProceedToAuthStartLoading.
        ThreadUtils.runUiThread() {
            RegistrationFunnelsTracker.onScreenProceed(login_source_screen, screen, fields, sms_was_sent)
        }
    }

    /**
     * The four mail methods forward fixed event types with no fields.
     */
    fun onMailCreateError() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ERROR_VK_MAIL_CREATED)
    }

    fun onMailAuthError() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ERROR_VK_MAIL_LOGIN)
    }

    fun onMailSuggestSelected() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.VK_MAIL_SELECTED)
    }

    fun onMailCreated() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.VK_MAIL_CREATED)
    }

    fun onModalAuthFlowStart(authId: String?, appId: String?) {
        // Both ids are nullable and each null drops its item, so with both null an empty list is
        // sent.
        RegistrationFunnelsTracker.event(
            SchemeStatSak.TypeRegistrationItem.EventType.ENTRY_LINK_OPEN,
            buildAuthParams(authId, null, appId)
        )
    }

    fun vkcMigrationNetworkError() {
        val fields = ArrayList<SchemeStatSak.RegistrationFieldItem>()
        // The IS_NET_ERROR value is the literal "1". The substitute call runs on the calling
        // thread with no validity check.
        fields.add(create(SchemeStatSak.RegistrationFieldItem.Name.IS_NET_ERROR, "1"))
        RegistrationFunnelsTracker.onScreenProceedWithSubstitute(
            null,
            SchemeStatSak.EventScreen.VKC_ACCOUNT_NOT_FOUND, fields
        )
    }

    fun onCreateEduAccountClick() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.CREATE_SUBPROFILE_CLICK)
    }

    fun vkcMigrationScreenWithContent() {
        // No fields are sent here, unlike vkcMigrationAccountsFound, which logs the same screen
        // with counts.
        RegistrationFunnelsTracker.onScreenProceedWithSubstitute(null, SchemeStatSak.EventScreen.VKC_ACCOUNT_FOUND, null)
    }

    fun onProceedToVerificationBusyNumber() {
        runIfScreenValid() {
            // The elements tracker gets preventDropout for VERIFICATION_ENTER_NUMBER before the
            // move to VERIFICATION_BUSY_NUMBER is logged.
            RegistrationElementsTracker.preventDropout(SchemeStatSak.EventScreen.VERIFICATION_ENTER_NUMBER)
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.VERIFICATION_BUSY_NUMBER)
        }
    }

    /**
     * The next three methods forward the auth start and sub-app events with no fields.
     */
    fun onAuthStart() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.AUTH_START)
    }

    fun onAuthSubApp() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.AUTH_SUBAPP)
    }

    fun onAuthSubAppSuccess() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.AUTH_SUBAPP_SUCCESS)
    }

    fun onIncorrectName() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.INCORRECT_NAME)
    }

    fun onProceedToFastSilentAuthDownload() {
        runIfScreenValid {
            // Marks START_ASK_SHARE_NUMBER as left, then logs the move to
            // FAST_SILENT_AUTH_DOWNLOAD.
            RegistrationElementsTracker.onProceedFromScreen(SchemeStatSak.EventScreen.START_ASK_SHARE_NUMBER)
            RegistrationFunnelsTracker.onScreenProceed(
                null,
                SchemeStatSak.EventScreen.FAST_SILENT_AUTH_DOWNLOAD
            )
        }
    }

    fun onInvalidPassword() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.INCORRECT_PASSWORD)
    }

    fun vkcMigrationAlreadyLinked() {
        openScreen(SchemeStatSak.EventScreen.VKC_ACCOUNT_ALREADY_LINKED)
    }

    fun onOAuthConfirmed() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.OAUTH_ASK_CONFIRMED)
    }

    fun vkcMigrationPhoneLinkedError() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ERROR_NUMBER_LINKED)
    }

    fun vkcMigrationPasswordScreen() {
        openScreen(SchemeStatSak.EventScreen.VKC_ACCOUNT_LINK_PASSWORD)
    }

    fun onProceedToExistingAccount(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        runIfScreenValid {
            // Caller fields, possibly null, go with the move to EXIST_ACCOUNT_ASK_LOGIN.
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.EXIST_ACCOUNT_ASK_LOGIN, fields)
        }
    }

    fun onProceedToEnterEmail() {
        openScreen(SchemeStatSak.EventScreen.VK_MAIL_CREATE)
    }

    fun onProceedToProfile(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        runIfScreenValid {
            // Proceeds to CONFIRM_IDENTITY; onProceedToProfileAdditional does the same for
            // CONFIRM_IDENTITY_ADDITIONAL.
            RegistrationFunnelsTracker.onScreenProceed(
                null,
                SchemeStatSak.EventScreen.CONFIRM_IDENTITY,
                fields
            )
        }
    }

    fun onProceedToFastSilentExistingAccount() {
        openScreen(SchemeStatSak.EventScreen.FAST_SILENT_AUTH_EXISTING_ACCOUNT)
    }

    fun onProceedToFastSilentAuthSuccess() {
        runIfScreenValid() {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.FAST_SILENT_AUTH_SUCCESS)
        }
    }

    fun onPhoneRevalidationClosed() {
        // Called directly with no validity check, while onReturnFromRegistrationSatPassword below
        // is wrapped in runIfScreenValid.
        RegistrationFunnelsTracker.onScreenReturn(SchemeStatSak.EventScreen.VERIFICATION_ASK_NUMBER, null)
    }

    fun onPhoneValidationErrorOpened() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ALERT_SOMETHING_WENT_WRONG)
    }

    fun onProceedToCaptcha() {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.FAST_LOGIN_CAPTCHA)
        }
    }

    fun onProceedToAlertUnlinkPhoneOpened() {
        openScreen(SchemeStatSak.EventScreen.ALERT_UNLINK_PHONE_NUMBER)
    }

    fun onReturnFromRegistrationSatPassword() {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenReturn(SchemeStatSak.EventScreen.ENTER_PHONE_HAVE_PASSWORD, null)
        }
    }

    fun vkcMigrationNoAccounts(isOldPhone: Boolean) {
        // Without the flag the field list stays null. With it the list holds one
        // IS_OLD_SERVICE_NUMBER item, whose value is always toAnalyticsBoolean(true) because it is
        // added only in that branch.
        var fields: ArrayList<SchemeStatSak.RegistrationFieldItem>? = null
        if (isOldPhone) {
            fields = ArrayList()
            fields.add(
                create(
                    SchemeStatSak.RegistrationFieldItem.Name.IS_OLD_SERVICE_NUMBER,
                    toAnalyticsBoolean(isOldPhone)
                )
            )
        }
        RegistrationFunnelsTracker.onScreenProceedWithSubstitute(
            null,
            SchemeStatSak.EventScreen.VKC_ACCOUNT_NOT_FOUND, fields
        )
    }

    fun onReturnFromPartialExpandEnterPassword() {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenReturn(SchemeStatSak.EventScreen.PARTIAL_EXPAND_ENTER_PASSWORD, null)
        }
    }

    fun vkcMigrationTokenError() {
        openScreen(SchemeStatSak.EventScreen.VKC_ACCOUNT_LINK_TOKEN_ERROR)
    }

    fun vkcMigrationNewUserScreen() {
        openScreen(SchemeStatSak.EventScreen.VKC_ACCOINT_MANY_CHOICES)
    }

    fun onReturnFromVerificationBusyNumber() {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenReturn(SchemeStatSak.EventScreen.VERIFICATION_BUSY_NUMBER, null)
        }
    }

    fun onProceedToVerificationPhoneVerify() {
        openScreen(SchemeStatSak.EventScreen.VERIFICATION_PHONE_VERIFY)
    }

    fun onReturnFromRegistrationEmailPassword() {
        runIfScreenValid {
            // Both trackers get the return for ENTER_EMAIL, the elements tracker first. The third
            // argument to onScreenReturn is null, so no fields are sent.
            RegistrationElementsTracker.onReturnFromScreen(
                SchemeStatSak.EventScreen.ENTER_EMAIL
            )
            RegistrationFunnelsTracker.onScreenReturn(
                SchemeStatSak.EventScreen.ENTER_EMAIL,
                null,
                null
            )
        }
    }

    fun onProceedToFastSilentExistingAccountWithSubstitute() {
        runIfScreenValid {
            // Guarded substitute call for FAST_SILENT_AUTH_EXISTING_ACCOUNT;
            // onProceedToFastSilentExistingAccount logs the same screen through openScreen without
            // the check.
            RegistrationFunnelsTracker.onScreenProceedWithSubstitute(
                null,
                SchemeStatSak.EventScreen.FAST_SILENT_AUTH_EXISTING_ACCOUNT,
                null
            )
        }
    }

    fun onInputEmail() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.INPUT_EMAIL)
    }

    fun onProceedToHaveAccountCredentials() {
        runIfScreenValid {
            RegistrationElementsTracker.onProceedFromScreen(SchemeStatSak.EventScreen.NO_USER_ACCOUNT)
            // Marks NO_USER_ACCOUNT as left, then logs the move to
            // NO_USER_ACCOUNT_HAVE_CREDENTIALS.
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.NO_USER_ACCOUNT_HAVE_CREDENTIALS)
        }
    }

    fun onProceedToBannedAccount(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.BANNED_ACCOUNT, fields)
        }
    }

    fun onProceedToRegistrationSatPassword(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>? = null) {
        // Uses openScreen, so no validity check is made. The email counterpart below does make
        // one.
        openScreen(SchemeStatSak.EventScreen.LK_PASSWORD, fields)
    }

    fun onProceedToRegistrationEmailPassword(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>? = null) {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.ENTER_EMAIL_HAVE_PASSWORD, fields)
        }
    }

    fun onProceedToRestoreAccount(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        runIfScreenValid() {
            RegistrationFunnelsTracker.onScreenProceed(
                null,
                SchemeStatSak.EventScreen.RESTORE_ACCOUNT,
                fields
            )
        }
    }

    fun onProceedToPasswordAdditional(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        runIfScreenValid() {
            RegistrationFunnelsTracker.onScreenProceed(
                null,
                SchemeStatSak.EventScreen.PASSWORD_ADDITIONAL,
                fields
            )
        }
    }

    fun onProceedToPassword(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.REGISTRATION_PASSWORD, fields)
        }
    }

    fun onProceedToPassport(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.PASSPORT, fields)
        }
    }

    fun onReturnFromPartialSilentExpandPassword() {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenReturn(SchemeStatSak.EventScreen.PARTIAL_SILENT_EXPAND_PASSWORD, null)
        }
    }

    fun onProceedToPartialSilentExpandPassword() {
        runIfScreenValid {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.PARTIAL_SILENT_EXPAND_PASSWORD)
        }
    }

    fun onProceedFromPartialSilentExpandPassword() {
        runIfScreenValid {
            // Only the elements tracker is told; no funnel screen move is logged here or in
            // onProceedFromPartialExpandEnterPassword.
            RegistrationElementsTracker.onProceedFromScreen(SchemeStatSak.EventScreen.PARTIAL_SILENT_EXPAND_PASSWORD)
        }
    }

    fun onProceedToPartialExpandEnterPassword() {
        openScreen(SchemeStatSak.EventScreen.PARTIAL_EXPAND_ENTER_PASSWORD, null)
    }

    fun onProceedFromPartialExpandEnterPassword() {
        runIfScreenValid {
            RegistrationElementsTracker.onProceedFromScreen(SchemeStatSak.EventScreen.PARTIAL_EXPAND_ENTER_PASSWORD)
        }
    }

    fun onOpenAccount() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.OPEN_ACCOUNT)
    }

    fun onProceedToLoginConfirmation() {
        openScreen(SchemeStatSak.EventScreen.VKID_USER_CONFIRMATION)
    }

    fun onProceedToMigration() {
        openScreen(SchemeStatSak.EventScreen.SILENT_AUTH_MIGRATION, null)
    }

    fun onProceedToAuthPassword() {
        openScreen(SchemeStatSak.EventScreen.AUTH_PASSWORD)
    }

    fun onProceedToAuthStartLoading() {
        // Sets sms_was_sent to true, which no other openScreen caller does.
        openScreen(SchemeStatSak.EventScreen.AUTH_START_LOADING, sms_was_sent = true)
    }

    fun onProceedToPhoneChangeOpened() {
        openScreen(SchemeStatSak.EventScreen.PHONE_CHANGE_ACCOUNT)
    }

    fun onVerificationSuccess() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.PHONE_SUCCESS_VERIFICATION)
    }

    fun vkcMigrationAccountsFound(
        silentAccountsCount: Int,
        okAccountsCount: Int,
    ) {
        val fields = ArrayList<SchemeStatSak.RegistrationFieldItem>()
        // A zero count adds no item, and a non-zero count, negative ones included, is added as
        // text. Example: (3, 0) gives [ACCOUNT_FOUND_SEAMLESSLY=3]. (0, 0) gives an empty list,
        // which is still passed rather than null.
        if (okAccountsCount != 0) {
            fields.add(
                create(
                    SchemeStatSak.RegistrationFieldItem.Name.ACCOUNT_FOUND_BY_NUMBER,
                    okAccountsCount.toString()
                )
            )
        }
        if (silentAccountsCount != 0) {
            fields.add(
                create(
                    SchemeStatSak.RegistrationFieldItem.Name.ACCOUNT_FOUND_SEAMLESSLY,
                    silentAccountsCount.toString()
                )
            )
        }
        RegistrationFunnelsTracker.onScreenProceedWithSubstitute(
            null,
            SchemeStatSak.EventScreen.VKC_ACCOUNT_FOUND,
            fields
        )
    }

    fun onCaptchaSolved() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.CAPTCHA_SUCCESS)
    }

    fun onPartialExpandSuccess() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.PARTIAL_EXPAND_SUCCESS)
    }

    fun onVerificationIncorrectCode() {
        RegistrationFunnelsTracker.event(SchemeStatSak.TypeRegistrationItem.EventType.ALERT_VERIFICATION_CODE_ERROR)
    }

    fun onProceedToHaveAccountSupport() {
        runIfScreenValid {
            RegistrationElementsTracker.onProceedFromScreen(SchemeStatSak.EventScreen.NO_USER_ACCOUNT)
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.NO_USER_ACCOUNT_CONTACT_SUPPORT)
        }
    }

    fun onProceedToSuccessUnlinkPhoneOpened() {
        openScreen(SchemeStatSak.EventScreen.ALERT_SUCCESS_UNLINK_PHONE_NUMBER)
    }

    fun onReturnFromConsentScreen() {
        runIfScreenValid {
            // The elements tracker is told first, then the funnel return for AUTH_CONSENT is
            // logged with no fields.
            RegistrationElementsTracker.onReturnFromScreen(SchemeStatSak.EventScreen.AUTH_CONSENT)
            RegistrationFunnelsTracker.onScreenReturn(SchemeStatSak.EventScreen.AUTH_CONSENT, null, null)
        }
    }

    fun onProceedToProfileAdditional(fields: ArrayList<SchemeStatSak.RegistrationFieldItem>?) {
        runIfScreenValid() {
            RegistrationFunnelsTracker.onScreenProceed(null, SchemeStatSak.EventScreen.CONFIRM_IDENTITY_ADDITIONAL, fields)
        }
    }

    fun onProceedToPhoneNumber() {
        openScreen(SchemeStatSak.EventScreen.REGISTRATION_PHONE)
    }

    /**
     * Puts the name first and the value last; the two middle constructor arguments are passed as
     * empty strings.
     */
    private fun create(name: SchemeStatSak.RegistrationFieldItem.Name, value: String) =
        SchemeStatSak.RegistrationFieldItem(name, "", "", value)

}
