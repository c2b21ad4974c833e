package com.torteren.dataod.lock.model

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

/**
 * One app in the lock lists. The icon is not written to a Parcel (a Drawable cannot be), so a copy
 * read back from one shows the placeholder.
 */
class LockInfoComm(
    var packageName: String?,
    var appName: String?,
    var isSysApp: Boolean,
    var isLocked: Boolean
) : Parcelable {
    var appIcon: Drawable? = null

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other swaps the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
        parcel.writeString(appName)
        // Each boolean takes one byte, 1 or 0; any non-zero byte reads back as true.
        parcel.writeByte(if (isSysApp) 1 else 0)
        parcel.writeByte(if (isLocked) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LockInfoComm> {
        override fun createFromParcel(parcel: Parcel): LockInfoComm = LockInfoComm(parcel)

        override fun newArray(size: Int): Array<LockInfoComm?> = arrayOfNulls(size)
    }
}
