/*
 * Builds the privacy policy and user agreement URLs on the dev subdomain of the current VK API
 * host.
 */
package com.vk.superapp.browser.internal.unverified

import com.vk.api.sdk.VKHost

internal val privacyPolicyUrl: String = "https://dev.${VKHost.getHost()}/privacy-policy"

internal val userAgreementUrl: String = "https://dev.${VKHost.getHost()}/user-agreement"
