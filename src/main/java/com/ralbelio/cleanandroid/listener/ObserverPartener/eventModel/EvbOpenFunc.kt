package com.ralbelio.cleanandroid.listener.ObserverPartener.eventModel

import com.torteren.dataod.utils.Config

/***
 * Mở chức năng EVENT. Khi nào cần mở 1 function thì gửi event với Config.FUNCTION
 * **/
class EvbOpenFunc(var mFunction: Config.FUNCTION) : ObserverAction()
