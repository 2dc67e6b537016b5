// Stand-in for the VK SDK's ApplicationPermanentDiComponent: marks a component that lives as long as the app.
package com.vk.di.component

interface ApplicationPermanentDiComponent
