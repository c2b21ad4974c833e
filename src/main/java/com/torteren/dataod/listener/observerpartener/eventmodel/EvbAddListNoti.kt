/*
 * Event carrying a list of NotifiModel items, sent as an ObserverAction.
 */
package com.torteren.dataod.listener.observerpartener.eventmodel

import com.torteren.dataod.model.NotifiModel

class EvbAddListNoti(var lst: List<NotifiModel>) : ObserverAction()
