/*
 * Holds immutable multi-account settings, including a per-user counter function. DEFAULT sets
 * maxUsers to 3 and returns zero for every user.
 */
package com.vk.superapp.multiaccount.api

import com.vk.dto.common.id.UserId

data class MultiAccountConfig(
    val isActiveUserPushesOnly: Boolean,
    val maxUsers: Int,
    val counterGetter: (UserId) -> Int,
) {
    companion object {
        val DEFAULT = MultiAccountConfig(
            isActiveUserPushesOnly = true,
            maxUsers = 3,
            counterGetter = { 0 },
        )
    }
}
