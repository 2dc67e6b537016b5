// Stand-in for the VK SDK's DiComponentProvider: what a component factory is handed.
package com.vk.di.component.factory

interface DiComponentProvider
