package com.torteren.dataod.model

/**
 * Latest battery reading taken from an ACTION_BATTERY_CHANGED broadcast.
 */
class BatteryInfo {
    var level: Int = 0
    /**
     * -1 marks a value not read yet; level starts at 0 instead.
     */
    var scale: Int = -1
    var temperature: Int = -1
    var voltage: Int = -1
    var technology: String? = null
    var status: Int = -1
}
