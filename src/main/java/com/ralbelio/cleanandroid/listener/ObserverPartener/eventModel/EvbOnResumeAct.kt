package com.ralbelio.cleanandroid.listener.ObserverPartener.eventModel

/**
 * onResumeAct xảy ra
 * */
class EvbOnResumeAct : ObserverAction()
