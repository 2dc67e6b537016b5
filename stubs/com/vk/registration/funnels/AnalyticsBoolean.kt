// Stand-in for the VK SDK's toAnalyticsBoolean: a flag as analytics send it, 1 for true, 0 for false.
package com.vk.registration.funnels

internal fun Boolean.toAnalyticsBoolean(): Int = if (this) 1 else 0
