/*
 * ObserverAction subtype with no data; its type alone carries the meaning.
 */
package com.ralbelio.cleanandroid.listener.ObserverPartener.eventModel

class EvbCheckLoadAds : ObserverAction()
