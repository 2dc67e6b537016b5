/*
 * Wraps a boolean as a callable that converts it to its analytics integer form on each call.
 */
package com.vk.registration.funnels

internal class AnalyticsBooleanAction(private val value: Boolean) : () -> Int {
    override fun invoke(): Int = value.toAnalyticsBoolean()
}
