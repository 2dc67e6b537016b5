/*
 * Runs an external OAuth flow for one service and applies its result according to one goal. At
 * construction a strategy is chosen per service: the built-in VK, OK, ESIA and Mail.ru strategies,
 * whose callbacks lead back into this presenter, or a reflection-created provider for any other
 * service. The host starts the flow with onOpenOAuthFlow or onOpenOAuthSilentFlow and must forward
 * activity results to onActivityResult, which lets the strategy parse them. Code results reach
 * doOAuthSuccess, which branches on goal; token results go through handleSuccessOAuthByToken; and
 * VK results use the AuthHelper paths. Errors are shown on the attached view.
 */
package com.vk.auth.oauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.AuthHelper
import com.vk.auth.base.AuthView
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.common.R
import com.vk.auth.commonerror.error.common.CommonApiError
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthStatSender
import com.vk.auth.oauth.provider.OAuthProviderFactory
import com.vk.auth.oauth.provider.ReflectionBasedOAuthProviderFactory
import com.vk.auth.oauth.strategy.EsiaOAuthStrategy
import com.vk.auth.oauth.strategy.MailRuOAuthStrategy
import com.vk.auth.oauth.strategy.OAuthStrategy
import com.vk.auth.oauth.strategy.OkOAuthStrategy
import com.vk.auth.oauth.strategy.VkOAuthStrategy
import com.vk.auth.oauth.vk.VkExternalOauthResult
import com.vk.auth.utils.VkAuthErrorsUtils
import com.vk.core.extensions.addTo
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class VkOAuthServicePresenter(
    private val service: VkOAuthService,
    private val goal: VkOAuthGoal,
    private val activateResulter: VkOAuthServiceActivateResulter
) : BaseAuthPresenter<AuthView>() {

    private val oAuthManager = AuthLibBridge.getOAuthManager()
    /**
     * Lazy, so the reflection-based factory is only built when the else branch of the strategy
     * choice below reads it during construction.
     */
    private val providerFactory: OAuthProviderFactory by lazy { ReflectionBasedOAuthProviderFactory(appContext) }
    /**
     * Fixed for the presenter's lifetime. Each anonymous subclass only forwards its callbacks to
     * private methods here, so OAuth logic stays in the strategy and the follow-up auth stays in
     * this presenter.
     */
    private val strategy: OAuthStrategy = when(service) {
        VkOAuthService.VK -> object : VkOAuthStrategy(oAuthManager, appContext) {
            override fun onError(errorText: String) = showError(errorText)

            override fun onSuccessOAuth(data: VkExternalOauthResult.Success) = doVkOAuthResult(data)

            override fun onSuccessSilentInfo(silentAuthInfo: SilentAuthInfo) = doVkSilentAuth(silentAuthInfo)
        }
        VkOAuthService.OK -> object : OkOAuthStrategy(oAuthManager, appContext) {
            override fun onError(errorText: String) = showError(errorText)

            override fun onSuccess(code: String, codeVerifier: String?) = doOAuthSuccess(code, codeVerifier)
        }
        VkOAuthService.ESIA -> object : EsiaOAuthStrategy(oAuthManager, appContext) {
            override fun onError(errorText: String) = showError(errorText)

            override fun onSuccess(code: String, codeVerifier: String?) = doOAuthSuccess(code, codeVerifier)
        }
        // Unlike the other built-in strategies, this one is built without the context.
        VkOAuthService.MAILRU -> object : MailRuOAuthStrategy(oAuthManager) {
            override fun onError(errorText: String) = showError(errorText)

            override fun onSuccess(code: String, codeVerifier: String?) = doOAuthSuccess(code, codeVerifier)
        }
        else -> ProviderOAuthStrategy(providerFactory.create(service))
    }

    /**
     * Only MAILRU has a silent handler. Its token and optional client id go through the same path
     * as provider token results.
     */
    private val silentAuthHandlers = mapOf<VkOAuthService, (Context, SilentAuthInfo) -> Unit>(
        VkOAuthService.MAILRU to { context, silentInfo ->
            oAuthManager.authWithMailruSilent(
                context,
                silentInfo,
                ::handleSuccessOAuthByToken,
                ::showError
            )
        }
    )

    override fun getAuthScreen(): AuthStatSender.Screen = AuthStatSender.Screen.UNKNOWN

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The returned flag tells the caller whether the strategy consumed this request code. It
        // is passed through unchanged.
        val result = strategy.onResultOAuth(requestCode, resultCode, data)
        VKCLogger.d("[OAuthPresenter] onActivityResult, service=$service, goal=$goal, resultCode=$resultCode, result=$result")
        return result
    }

    fun onOpenOAuthFlow(activity: Activity, args: Bundle?) {
        VKCLogger.d("[OAuthPresenter] onOpenOAuthFlow, service=$service, goal=$goal")
        strategy.startOAuth(activity, args)
    }

    fun onOpenOAuthSilentFlow(context: Context, silentAuthInfo: SilentAuthInfo) {
        VKCLogger.d("[OAuthPresenter] onOpenOAuthSilentFlow, service=$service, goal=$goal")
        // For any service without an entry the lookup yields null and nothing happens. No error is
        // shown.
        silentAuthHandlers[service]?.invoke(context, silentAuthInfo)
    }

    private fun showError(errorText: String) {
        VKCLogger.d("[OAuthPresenter] showError, service=$service, goal=$goal")
        // With no view attached, the message is dropped.
        view?.showErrorMessage(errorText)
    }

    // ---------------------------------------------------- Processing --------------------------------------------------

    private fun handleSuccessOAuthByToken(accessToken: String, clientId: String?) {
        // A client id from the provider wins. Only when it is null is the id taken from the
        // configured OAuth params for this service.
        val serviceClientId = clientId ?: OAuthParams.createOAuthParams(appContext, service).clientId
        val state = VkAuthState.byExternalService(
            serviceName = service.serviceName!!,
            accessToken = accessToken,
            serviceClientId = serviceClientId
        )
        doAuth(state)
    }

    private fun doOAuthSuccess(code: String, codeVerifier: String?, clientId: String? = null, redirectUrl: String? = null) {
        VKCLogger.d("[OAuthPresenter] success oauth, service=$service, goal=$goal")

        // The caller's values are used only as a pair. For example, clientId "abc" with a null
        // redirectUrl falls through, and both values then come from OAuthParams, so a mixed pair
        // is never sent.
        val (realClientId, realRedirectUrl) = if (clientId != null && redirectUrl != null) {
            clientId to redirectUrl
        } else {
            OAuthParams.createOAuthParams(appContext, service).let { params -> params.clientId to params.redirectUrl }
        }
        // Built-in strategies call this without clientId or redirectUrl, so they always use the
        // configured params. ProviderOAuthStrategy may pass its own.
        when (goal) {
            VkOAuthGoal.AUTH -> doAuth(
                VkAuthState.byExternalOAuthService(
                    serviceName = service.serviceName!!,
                    accessCode = code,
                    clientId = realClientId,
                    redirectUrl = realRedirectUrl,
                    codeVerifier = codeVerifier
                )
            )
            VkOAuthGoal.ACTIVATION -> {
                // Activation reports to activateResulter rather than the view. The subscription is
                // tied to onDestroyDisposables, unlike the ADDITIONAL_OAUTH_AUTH branch, which is
                // disposed on detach.
                superappApi.settings
                    .sendActivateExternalOAuthService(
                        authCode = code,
                        clientId = realClientId,
                        redirectUrl = realRedirectUrl,
                        service = service.serviceName!!,
                        codeVerifier = codeVerifier
                    )
                    .withProgress(false)
                    .subscribeWithApiErrorHandle(
                        onSuccess = {
                            VKCLogger.d("$service activated!")
                            activateResulter.onSuccessActivated()
                        },
                        onError = { commonError: CommonApiError ->
                            val error = commonError.error
                            VKCLogger.e(error)
                            if (error is VKApiExecutionException && error.code == 8) {
                                // API error code 8 with this message text is reported as already
                                // linked. Code 8 with any other message, or a null message, is
                                // reported as an ordinary error.
                                if (error.errorMsg?.contains("user already linked with service") == true) {
                                    activateResulter.onAlreadyActivated()
                                } else {
                                    // Same detailed-error mapping as the non-code-8 branch below.
                                    activateResulter.onError(VkAuthErrorsUtils.getDetailedError(appContext, error))
                                }
                            } else {
                                activateResulter.onError(VkAuthErrorsUtils.getDetailedError(appContext, error))
                            }
                        }
                    )
                    .addTo(onDestroyDisposables)
            }
            VkOAuthGoal.ADDITIONAL_OAUTH_AUTH -> {
                // A fresh observer for each success, so every run of this branch has its own
                // subscription.
                val authObserver = AdditionalOAuthAuthObserver()
                val signUpModel = AuthLibBridge.getSignUpModel()
                // The with block brings AuthHelper's checkSilentToken and
                // handleNeedSilentAuthException extensions into scope for the chain.
                with(AuthHelper) {
                    superappApi.auth
                        .auth(
                            vkAuthState = VkAuthState.byExternalOAuthService(
                                serviceName = service.serviceName!!,
                                accessCode = code,
                                clientId = realClientId,
                                redirectUrl = realRedirectUrl,
                                codeVerifier = codeVerifier
                            ),
                            checkSignUpFields = null,
                            libverifyEnabled = signUpModel.libverifyInfo.useLibverify,
                            authScope = signUpModel.scopeForAuth,
                            cookiesAuth = signUpModel.isNeedCookiesForService
                        )
                        .checkSilentToken()
                        .handleNeedSilentAuthException(signUpData.authMetaInfo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(authObserver)
                }
                // Ties the observer to the view's attachment, so a detach cancels the auth chain.
                disposeOnDetach(authObserver)
            }
        }
    }

    /**
     * Called when the VK strategy returns silent-auth info. Errors are only logged here, with no
     * message shown to the user.
     */
    private fun doVkSilentAuth(info: SilentAuthInfo) {
        VKCLogger.d("[OAuthPresenter] doVkAuth")
        AuthHelper
            .authBySilentTokenWithoutCheck(appContext, info, signUpData.authMetaInfo)
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(false)
            .run(object : PresenterAuthObserver() {
                override fun onError(e: Throwable) {
                    VKCLogger.e("[OAuthPresenter] authBySilentTokenWithoutCheck", e)
                }
            })
    }

    /**
     * Handles a completed VK OAuth result through AuthHelper. As in doVkSilentAuth, a failure is
     * only logged.
     */
    private fun doVkOAuthResult(success: VkExternalOauthResult.Success) {
        VKCLogger.d("[OAuthPresenter] doVkAuthByOAuth")
        AuthHelper
            .authByOauth(appContext, success, signUpData.authMetaInfo)
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(false)
            .run(object : PresenterAuthObserver() {
                override fun onError(e: Throwable) {
                    VKCLogger.e("[OAuthPresenter] authByOAuth", e)
                }
            })
    }

    /**
     * Adapts an OAuthProvider to OAuthStrategy. Results arrive through the callback passed to
     * handleOAuthActivityResult, so the code-based onSuccess hook below is never used on this
     * path.
     */
    private inner class ProviderOAuthStrategy(private val provider: OAuthProvider) : OAuthStrategy {

        override fun onResultOAuth(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            // The boolean from the provider is returned as is. The callback may run only when the
            // provider recognises the request.
            return provider.handleOAuthActivityResult(requestCode, resultCode, data) { result ->
                when (result) {
                    is OAuthResult.SuccessAccessToken -> {
                        handleSuccessOAuthByToken(result.accessToken, result.clientId)
                    }
                    is OAuthResult.SuccessAuthCode -> {
                        // Passes the provider's own clientId and redirectUrl. They are used only
                        // if both are non-null.
                        doOAuthSuccess(result.authCode, result.codeVerifier, result.clientId, result.redirectUrl)
                    }
                    is OAuthResult.Error -> {
                        // A null provider message falls back to the common error string.
                        onError(result.message ?: appContext.getString(R.string.vk_common_error))
                    }
                }
            }
        }

        override fun startOAuth(activity: Activity, args: Bundle?) {
            provider.startOAuthActivity(activity, args)
        }

        override fun onError(errorText: String) = showError(errorText)

        /**
         * Empty because provider code results are routed to doOAuthSuccess from onResultOAuth,
         * along with their clientId and redirectUrl.
         */
        override fun onSuccess(code: String, codeVerifier: String?) {
        }
    }

    companion object
}
