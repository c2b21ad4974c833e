/*
 * Open base type with no members; each event class in this package extends it.
 */
package com.ralbelio.cleanandroid.listener.ObserverPartener.eventModel

open class ObserverAction
