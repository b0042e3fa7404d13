/*
 * Receives one fragment through onFragment; T is contravariant, consumed only as input.
 */
package com.payu.checkoutpro.listeners

interface FragmentListener<in T> {
    fun onFragment(fragment: T)
}
