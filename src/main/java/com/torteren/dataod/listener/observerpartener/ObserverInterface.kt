/*
 * Callback that receives one value of type T for each notification.
 */
package com.torteren.dataod.listener.observerpartener

interface ObserverInterface<T> {
    fun notifyAction(action:T)
}
