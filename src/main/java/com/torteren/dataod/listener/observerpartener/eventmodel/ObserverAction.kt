/*
 * Open, memberless base class that gives the event classes a common supertype.
 */
package com.torteren.dataod.listener.observerpartener.eventmodel

open class ObserverAction
