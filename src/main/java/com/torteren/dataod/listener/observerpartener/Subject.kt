/*
 * Contract for adding, removing and notifying observers of type T with values of type K.
 */
package com.torteren.dataod.listener.observerpartener

interface Subject<T:Any, K:Any> {

    fun registerObserver(observer:T)

    fun removeObserver(observer:T)

    fun notifyObservers(notify:K)
}
