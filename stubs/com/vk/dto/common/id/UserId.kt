// Stand-in for the VK SDK's UserId: the id of a VK user.
package com.vk.dto.common.id

data class UserId(val value: Long)
