/*
 * Event that carries a list of NotifiModel items as an ObserverAction.
 */
package com.ralbelio.cleanandroid.listener.ObserverPartener.eventModel

import com.torteren.dataod.model.NotifiModel

class EvbAddListNoti(var lst: List<NotifiModel>) : ObserverAction()
