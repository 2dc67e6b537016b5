/*
 * Drives the full-screen offer to confirm, change or unlink the account phone, and reports how the
 * offer ended through PhoneValidationOfferHelper pending events. Confirming calls
 * ValidatePhoneHelper.validatePhone and routes to SMS code entry, while skipping asks the server
 * through validatePhoneCheckSkip before reporting a reason. Both requests show progress on
 * subscribe, hide it in doFinally, and add their subscriptions to one CompositeDisposable. The
 * PhoneValidationTracker is set up when the presenter is built and records the dialog opening, the
 * unlink alert opening and closing, and a confirmed skip.
 */
package com.vk.auth.validation.fullscreen.offer

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.main.AuthStatSender
import com.vk.auth.utils.isFloodError
import com.vk.auth.validation.VkChangePhoneRouterInfo
import com.vk.auth.validation.VkExtraValidationRouter
import com.vk.auth.validation.VkPhoneValidationErrorReason
import com.vk.auth.validation.VkValidateRouterInfo
import com.vk.auth.validation.fullscreen.helper.PhoneValidationOfferHelper
import com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent
import com.vk.auth.validation.internal.PhoneValidationContract.SkipBehaviour
import com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo
import com.vk.auth.validation.internal.PhoneValidationTracker
import com.vk.core.extensions.addTo
import com.vk.superapp.api.exceptions.AuthException
import com.vk.superapp.api.internal.requests.app.ConfirmResult
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class PhoneValidationOfferPresenter(
    private val validationMeta: ValidationDialogMetaInfo,
    private val router: VkExtraValidationRouter
) : BaseAuthPresenter<PhoneValidationOfferView>() {

    override val authScreen: AuthStatSender.Screen?
        get() = AuthStatSender.Screen.VERIFICATION_ASK_NUMBER

    /**
     * Every skip result and every confirm error other than flood ends here, posting an Error event
     * with the given reason to PhoneValidationOfferHelper.
     */
    private val onSkipCallback: (VkPhoneValidationErrorReason) -> Unit = { reason ->
        PhoneValidationOfferHelper.send(PhoneValidationPendingEvent.Error(reason))
    }

    private val disposables = CompositeDisposable()

    /**
     * Set up during construction, so each presenter instance logs exactly one dialog opening, with
     * the canSkip flag passed to init first.
     */
    private val tracker = PhoneValidationTracker().apply {
        init(validationMeta.skipBehaviour.canSkip())
        onOpenValidationDialog()
    }

    fun onCloseUnlinkWarning() {
        tracker.onCloseUnlinkAlert()
    }

    fun onUnlinkPhone() {
        // Opening is logged before the alert is shown. Both onCloseUnlinkWarning and
        // onAcceptUnlinkPhone log the matching close.
        tracker.onOpenUnlinkAlert()
        view?.showUnlinkWarningAlert(validationMeta)
    }

    fun onConfirmPhone() {
        validatePhoneAndRoute(
            phoneMask = validationMeta.phoneMask,
            sid = validationMeta.sid,
            isAuth = validationMeta.isAuth,
        )
    }

    fun onChangePhone() {
        router.openChangePhone(VkChangePhoneRouterInfo(validationMeta.accessTokenForLk))
    }

    fun onAcceptUnlinkPhone() {
        tracker.onCloseUnlinkAlert()
        // For example, SkipBehaviour.UNLINK gives UNLINK and NOTHING gives LATER. The when is
        // exhaustive without an else, so a new SkipBehaviour value will not compile until it is
        // mapped here.
        val errorReason = when (validationMeta.skipBehaviour) {
            SkipBehaviour.LOGOUT -> VkPhoneValidationErrorReason.LOGOUT
            SkipBehaviour.UNLINK -> VkPhoneValidationErrorReason.UNLINK
            SkipBehaviour.NOTHING -> VkPhoneValidationErrorReason.LATER
        }
        onSkipValidation(errorReason)
    }

    /**
     * The chosen reason is reported only after the server returns ConfirmResult.OK. Any API error
     * reports API instead.
     */
    fun onSkipValidation(reason: VkPhoneValidationErrorReason) {
        skipPhoneValidation(
            sid = validationMeta.sid,
            onSuccess = {
                tracker.onSkipValidation()
                onSkipCallback.invoke(reason)
            },
            onError = {
                onSkipCallback.invoke(VkPhoneValidationErrorReason.API)
            }
        )
    }

    private fun skipPhoneValidation(sid: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        superappApi.auth
            .validatePhoneCheckSkip(sid)
            .doOnSubscribe {
                view?.showProgress(true)
            }
            .doFinally {
                view?.showProgress(false)
            }
            .subscribeWithApiErrorHandle(
                success = { result ->
                    VKCLogger.d("Phone validation skip result: $result")
                    if (result == ConfirmResult.OK) {
                        // Only an OK result logs the skip in the tracker and sends the caller's
                        // reason.
                        onSuccess()
                    } else {
                        // A result other than OK calls neither onSuccess nor onError, so this path
                        // shows an error but posts no pending event.
                        showValidatePhoneError(AuthException.UnknownException())
                    }
                    view?.showProgress(false)
                    PhoneValidationTracker.onScreenReturn()
                },
                error = { commonError ->
                    val error = commonError.error
                    onError(error)
                    VKCLogger.e(error)
                }
            ).addTo(disposables)
    }

    private fun validatePhoneAndRoute(
        phoneMask: String,
        sid: String,
        isAuth: Boolean
    ) {
        // On success, the SMS screen gets the sid from the response rather than the original one,
        // and the whole response is passed as validatePhoneResult.
        ValidatePhoneHelper.validatePhone(
            validationInfo = ValidatePhoneHelper.ValidationInfo(
                sid = sid,
                isAuth = isAuth
            )
        )
            .doOnSubscribe {
                view?.showProgress(true)
            }
            .doFinally {
                view?.showProgress(false)
            }
            .subscribeWithApiErrorHandle(
                success = {
                    ValidatePhoneHelper.routing(
                        router,
                        VkValidateRouterInfo.EnterSmsCode(
                            sid = it.sid,
                            isAuth = isAuth,
                            validatePhoneResult = it,
                            phoneMask = phoneMask,
                        ),
                        needSmsReg = true
                    )
                },
                error = { commonError ->
                    val error = commonError.error
                    VKCLogger.e(error)
                    // A flood error still leads to the SMS code screen with the original sid
                    if (error is VKApiExecutionException && error.isFloodError()) {
                        // No response exists here, so validatePhoneResult is null and routing
                        // falls back on the sid passed into this method.
                        ValidatePhoneHelper.routing(
                            router,
                            VkValidateRouterInfo.EnterSmsCode(
                                sid = sid,
                                isAuth = isAuth,
                                validatePhoneResult = null,
                                phoneMask = phoneMask,
                            ),
                            needSmsReg = true
                        )
                    } else {
                        // The error display goes through commonError.show, but the API reason is
                        // posted whether or not anything is shown.
                        commonError.show { showValidatePhoneError(error) }
                        onSkipCallback.invoke(VkPhoneValidationErrorReason.API)
                    }
                }
            ).addTo(disposables)
    }
}
