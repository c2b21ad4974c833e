/*
 * Keeps a list of observers for one value type and passes every notified value to each of them in
 * registration order. A lazily created shared instance, typed over Any, lets any value be sent
 * through one common list.
 */
package com.torteren.dataod.listener.observerpartener

import kotlin.jvm.JvmStatic

class ObserverUtils<T:Any>:Subject<ObserverInterface<T>, T> {
    private val observers: MutableList<ObserverInterface<T>> = ArrayList()
    override fun registerObserver(observer: ObserverInterface<T>) {
        // The contains check keeps an observer from being registered twice, so it gets each
        // notification once.
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    override fun removeObserver(observer: ObserverInterface<T>) {
        observers.remove(observer)
    }

    override fun notifyObservers(notify: T) {
        for (observer in observers) {
            observer.notifyAction(notify)
        }
    }

    companion object {
        private var sInstance: ObserverUtils<Any>? = null

        // Lazily created shared instance
        @JvmStatic
        val instance: ObserverUtils<Any>
            get() {
                // Built on first access and reused afterwards.
                if (sInstance == null) {
                    sInstance = ObserverUtils()
                }
                return sInstance as ObserverUtils<Any>
            }
    }
}
