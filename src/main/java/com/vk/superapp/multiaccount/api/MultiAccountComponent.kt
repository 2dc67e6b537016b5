/*
 * Defines a DI component that exposes a multi-account repository and router. Its companion also
 * offers a factory whose components do nothing.
 */
package com.vk.superapp.multiaccount.api

import androidx.fragment.app.FragmentManager
import com.vk.di.component.ApplicationPermanentDiComponent
import com.vk.di.component.factory.DiComponentFactory
import com.vk.di.component.factory.DiComponentProvider

interface MultiAccountComponent : ApplicationPermanentDiComponent {

    val repository: MultiAccountRepository

    val router: MultiAccountRouter

    companion object {
        /**
         * This is a getter, not a stored value, so each access builds a new object whose warmUp
         * and showSwitcher just return Unit.
         */
        private val STUB: MultiAccountComponent
            get() = object : MultiAccountComponent {
                override val repository: MultiAccountRepository = object : MultiAccountRepository {
                    override fun warmUp() = Unit
                }

                override val router: MultiAccountRouter = object : MultiAccountRouter {
                    override fun showSwitcher(fm: FragmentManager) = Unit
                }
            }

        val STUB_FACTORY: DiComponentFactory<MultiAccountComponent>
            get() = object : DiComponentFactory<MultiAccountComponent> {
                // Ignores the provider and returns a fresh no-op component on every
                // createComponent call.
                override fun createComponent(provider: DiComponentProvider): MultiAccountComponent = STUB
            }
    }
}
