/*
 * Keeps the set of currently available networks from ConnectivityManager callbacks. After each
 * gain or loss it pushes one online flag to every registered observer, and both sets are
 * copy-on-write.
 */
package com.quamedex.mobile.net.listen

import android.net.ConnectivityManager
import android.net.Network
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tells each registered observer whether the device is online, as networks come and go.
 * An observer is a (Boolean) -> Unit.
 */
class NetworkStateCallBackImpl : ConnectivityManager.NetworkCallback() {
    private val observers = CopyOnWriteArraySet<Any>()
    private val available = CopyOnWriteArraySet<Network>()

    fun registerObserver(observer: Any) {
        observers.add(observer)
    }

    fun unregisterObserver(observer: Any) {
        observers.remove(observer)
    }

    fun unregisterAllObservers() {
        observers.clear()
    }

    override fun onAvailable(network: Network) {
        available.add(network)
        notifyObservers()
    }

    override fun onLost(network: Network) {
        available.remove(network)
        notifyObservers()
    }

    @Suppress("UNCHECKED_CAST")
    private fun notifyObservers() {
        // Online means at least one network is still tracked; losing one of two networks still
        // reports true.
        val online = available.isNotEmpty()
        // Objects that are not one-argument functions are skipped by the safe cast.
        observers.forEach { (it as? (Boolean) -> Unit)?.invoke(online) }
    }
}
