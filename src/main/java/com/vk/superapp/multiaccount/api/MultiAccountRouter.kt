/*
 * Contract to show a switcher through the caller's FragmentManager.
 */
package com.vk.superapp.multiaccount.api

import androidx.fragment.app.FragmentManager

interface MultiAccountRouter {
    fun showSwitcher(fm: FragmentManager)
}
