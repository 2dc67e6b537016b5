/*
 * Sends advertising pixel hits that a web app requests through the JS bridge, and reports the
 * outcome back to the page. A call to execute logs the connection and lets the bridge accept or
 * reject the call. It then switches to the UI thread and turns the JSON payload into a retargeting
 * or conversion request. The subscription is tied to the presenter's view, and the boolean result
 * or the error comes back as a bridge success or failure event.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.core.extensions.getFloatOrNull
import com.vk.core.extensions.getLongOrNull
import com.vk.core.extensions.getStringOrNull
import com.vk.superapp.api.contract.SuperappApi
import com.vk.superapp.bridges.getSuperappApi
import com.vk.superapp.browser.internal.bridges.BaseWebBridge
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.internal.utils.disposeOnDestroyOf
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.ThreadUtils
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject

/**
 * The constructor is private, so the two companion factories are the only pairings of pixel kind
 * and JS method type.
 */
internal class JsPixelDelegate private constructor(
    private val bridge: JsVkBrowserBridge,
    private val pixelType: PixelType,
    private val methodType: JsApiMethodType
) {

    private enum class PixelType {
        RETARGETING, CONVERSION
    }

    fun execute(data: String) {
        bridge.presenter?.analytics?.addConnectEvent(methodType.fullName)

        // A false result from onJsApiCalled ends the call here, so no pixel is sent.
        if (!bridge.onJsApiCalled(methodType, data)) return

        // Everything after this point runs on the UI thread.
        ThreadUtils.runUiThread { sendPixel(data) }
    }

    private fun sendPixel(data: String) {
        val view = bridge.presenter?.view
        if (view == null) {
            bridge.sendEventFailed(methodType, VkAppsErrors.Client.UNKNOWN_ERROR)
            return
        }

        // Any parse failure from createPixelRequest becomes INVALID_PARAMS, for example a missing
        // "pixel_code" or malformed JSON. Failures after subscription go to onPixelError instead.
        val pixelRequest = try {
            createPixelRequest(data)
        } catch (illegal: Throwable) {
            bridge.sendEventFailed(methodType, VkAppsErrors.Client.INVALID_PARAMS)
            return
        }

        // The subscription is disposed with the view, so a result that arrives after destruction
        // is not delivered to the page.
        pixelRequest
            .subscribe({ result -> onPixelResult(result) }, { error -> onPixelError(error) })
            .disposeOnDestroyOf(view)
    }

    private fun createPixelRequest(data: String): Observable<Boolean> {
        val json = JSONObject(data)
        // getString throws when "pixel_code" is absent, which makes the code the only required
        // field.
        val code = json.getString("pixel_code")

        // Falls back to the app's web view URL when no URL to load is set
        val testCode = bridge.presenter?.urlToLoad ?: bridge.presenter?.optionalApp()?.webViewUrl
        val appId = bridge.presenter?.appId

        val params = SuperappApi.Advertisement.BasePixelParams(
            code,
            testCode,
            appId
        )

        return when (pixelType) {
            PixelType.RETARGETING -> {
                // optString is used here rather than a nullable getter, so event is never null.
                // The other retargeting fields are null when absent.
                val event = json.optString("event")
                val targetGroupId = json.getLongOrNull("target_group_id")
                val priceListId = json.getLongOrNull("price_list_id")
                val productsEvent = json.getStringOrNull("products_event")
                val productsParams = json.getStringOrNull("products_params")
                getSuperappApi().advertisement.sendRetargetingHitRequest(
                    SuperappApi.Advertisement.RetargetingHitParams(
                        params,
                        event,
                        targetGroupId,
                        priceListId,
                        productsEvent,
                        productsParams
                    )
                )
            }
            PixelType.CONVERSION -> {
                val conversionEvent = json.getStringOrNull("conversion_event")
                val conversionValue = json.getFloatOrNull("conversion_value")
                getSuperappApi().advertisement.sendConversionHitRequest(
                    SuperappApi.Advertisement.ConversionHitParams(
                        params,
                        conversionEvent,
                        conversionValue
                    )
                )
            }
        }
    }

    /**
     * A false result from the server counts as a failure. It is reported as UNKNOWN_ERROR because
     * there is no throwable to pass on.
     */
    private fun onPixelResult(result: Boolean) {
        if (result) {
            bridge.sendEventSuccess(methodType, BaseWebBridge.createSuccessData())
        } else {
            bridge.sendEventFailed(methodType, VkAppsErrors.Client.UNKNOWN_ERROR)
        }
    }

    private fun onPixelError(error: Throwable) {
        bridge.sendEventFailed(methodType, error)
    }

    companion object {

        fun ofConversion(bridge: JsVkBrowserBridge): JsPixelDelegate =
            JsPixelDelegate(bridge, PixelType.CONVERSION, JsApiMethodType.CONVERSION_HIT)

        fun ofRetargeting(bridge: JsVkBrowserBridge): JsPixelDelegate =
            JsPixelDelegate(bridge, PixelType.RETARGETING, JsApiMethodType.RETARGETING_PIXEL)
    }
}
