// Stand-in for the VK SDK's DiComponentFactory: builds a component from a provider.
package com.vk.di.component.factory

interface DiComponentFactory<T> {

    fun createComponent(provider: DiComponentProvider): T
}
