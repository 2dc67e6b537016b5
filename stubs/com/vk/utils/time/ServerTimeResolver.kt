// Stand-in for the VK SDK's ServerTimeResolver: only its Callback, told the resolved server time.
package com.vk.utils.time

interface ServerTimeResolver {

    interface Callback {

        fun onTimeResolvingFailed()

        fun onTimeResolvingSuccess(time: Long)
    }
}
