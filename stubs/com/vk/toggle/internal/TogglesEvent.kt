// Stand-in for the VK SDK's TogglesEvent: an event of the feature toggles.
package com.vk.toggle.internal

interface TogglesEvent
