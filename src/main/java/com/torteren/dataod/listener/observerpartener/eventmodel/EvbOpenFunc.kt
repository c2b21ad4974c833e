/*
 * Event carrying one Config.FUNCTION value for observers to read.
 */
package com.torteren.dataod.listener.observerpartener.eventmodel

import com.torteren.dataod.utils.Config

class EvbOpenFunc(var mFunction: Config.FUNCTION) : ObserverAction()
