/*
 * Event with no data, recognised by its class alone.
 */
package com.torteren.dataod.listener.observerpartener.eventmodel

class EvbCheckLoadAds : ObserverAction()
