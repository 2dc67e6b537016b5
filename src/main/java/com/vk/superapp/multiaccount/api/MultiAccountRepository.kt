/*
 * Contract with a single warmUp call that returns nothing.
 */
package com.vk.superapp.multiaccount.api

interface MultiAccountRepository {

    fun warmUp()
}
