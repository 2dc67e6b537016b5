/*
 * Models kinds of tokens as a sealed hierarchy that shares a string value. Only access and webview
 * tokens check their expiry against the current clock.
 */
package com.vk.superapp.sessionmanagment.api.domain

sealed class Token(open val value: String) {

    data class AccessToken(
        override val value: String,
        val expiresInSec: Int,
        val createdMs: Long,
        val webviewToken: WebviewToken?
    ) : Token(value) {

        fun isValid(): Boolean {
            // A non-positive lifetime never expires. Otherwise, with createdMs 1000 and
            // expiresInSec 60, the token stays valid until 61000 ms. Using 1000L keeps the product
            // in Long.
            return expiresInSec <= 0 || createdMs + expiresInSec * 1000L > System.currentTimeMillis()
        }

        companion object {

            val EMPTY = AccessToken("", 0, 0, null)
        }

        data class WebviewToken(
            val webviewAccessToken: String,
            val webviewRefreshToken: String,
            val webviewExpired: Int,
            val webviewRefreshTokenExpired: Int
        ) {

            /**
             * Reads webviewExpired as an absolute time in seconds, not as a lifetime added to a
             * creation time.
             */
            fun isValidWebviewToken() = webviewExpired * 1000L > System.currentTimeMillis()
        }
    }

    data class AnonymousToken(
        override val value: String,
        val expireTime: Int
    ) : Token(value)

    data class ExchangeToken(
        override val value: String
    ) : Token(value)

    data class SilentToken(
        override val value: String,
        val uuid: String,
        val expireTime: Int
    ) : Token(value)
}
