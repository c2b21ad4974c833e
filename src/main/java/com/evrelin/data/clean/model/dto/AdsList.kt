/*
 * Groups the ad units for one screen with its show counters and an enabled flag, and parcels the
 * whole group, nesting each AdsDetail in the same Parcel.
 */
package com.evrelin.data.clean.model.dto

import android.os.Parcel
import android.os.Parcelable

data class AdsList(
    var firstTimeShow: Int = 0,
    var nextTimeShow: Int = 0,
    var displayTimeCount: Int = 0,
    val screenName: String?,
    var enableAds: Boolean = true,
    val adsDetails: MutableList<AdsDetail>
) : Parcelable {
    /**
     * Field order mirrors writeToParcel; screenName is the only string that may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt() != 0,
        mutableListOf<AdsDetail>().apply {
            // The count written before the items says how many AdsDetail records follow; a count
            // of 2 means two reads of name, id, type and flag.
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(AdsDetail.createFromParcel(parcel))
            }
        }
    ) {
    }

    override fun toString(): String {
        // Prints only the screen name and details, leaving out the counters and the flag.
        return "name:$screenName,$adsDetails"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(firstTimeShow)
        parcel.writeInt(nextTimeShow)
        parcel.writeInt(displayTimeCount)
        parcel.writeString(screenName)
        parcel.writeInt(if (enableAds) 1 else 0)
        parcel.writeInt(adsDetails.size)
        adsDetails.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsList> {
        override fun createFromParcel(parcel: Parcel): AdsList {
            return AdsList(parcel)
        }

        override fun newArray(size: Int): Array<AdsList?> {
            return arrayOfNulls(size)
        }
    }
}
