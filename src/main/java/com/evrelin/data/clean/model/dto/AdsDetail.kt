/*
 * Holds one ad unit's name, id, type and enabled flag, and flattens it into a Parcel and back so
 * it can pass between Android components.
 */
package com.evrelin.data.clean.model.dto

import android.os.Parcel
import android.os.Parcelable

data class AdsDetail(val adsName: String, var idAds: String, val adsType: String, val enableAds: Boolean = true) :
    Parcelable {
    /**
     * Fields are read in exactly the order writeToParcel writes them; a null string throws at !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adsName)
        parcel.writeString(idAds)
        parcel.writeString(adsType)
        // The Boolean travels as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (enableAds) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsDetail> {
        override fun createFromParcel(parcel: Parcel): AdsDetail {
            return AdsDetail(parcel)
        }

        override fun newArray(size: Int): Array<AdsDetail?> {
            return arrayOfNulls(size)
        }
    }
}
