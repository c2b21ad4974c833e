/*
 * Data-free event whose meaning comes only from its type.
 */
package com.torteren.dataod.listener.observerpartener.eventmodel

class EvbOnResumeAct : ObserverAction()
