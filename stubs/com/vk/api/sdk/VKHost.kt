// Stand-in for the VK SDK's VKHost: the VK host name that the SDK's urls are built on.
package com.vk.api.sdk

object VKHost {

    @JvmStatic
    fun getHost(): String = "vk.com"
}
