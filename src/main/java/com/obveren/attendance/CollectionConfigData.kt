/*
 * Holds per-installation collection settings read from JSON and hand-implements Parcelable so they
 * can be passed between Android components. writeToParcel and
 * CollectionConfigDataCreator.createFromParcel must walk the fields in exactly the same order,
 * because the parcel carries no field names. Each nullable Boolean becomes a presence int, then a
 * value int if present. The nested purpose config is delegated to PurposeConfigData's own parcel
 * code, and strings go through writeString/readString. Adding, removing or reordering a field
 * means changing both methods together.
 */
package com.obveren.attendance

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Every SerializedName value here equals its property name, so Gson and kotlinx.serialization map
 * the same JSON keys.
 */
@Serializable
data class CollectionConfigData(
    @SerializedName(value = "showAd") val showAd: Boolean? = false,
    @SerializedName(value = "autoUpdate") val autoUpdate: Boolean? = false,
    @SerializedName(value = "allowClockInWithoutHost") val allowClockInWithoutHost: Boolean? = false,
    @SerializedName(value = "disableHostSelection") val disableHostSelection: Boolean? = false,
    @SerializedName(value = "purposeOfVisit") val purposeOfVisit: PurposeConfigData?,
    @SerializedName(value = "enableClockInOutButton") val enableClockInOutButton: Boolean?,
    @SerializedName(value = "sendImageOnTextDetectionFail") val sendImageOnTextDetectionFail: Boolean?,
    @SerializedName(value = "enableVisitorModeInVehicle") val enableVisitorModeInVehicle: Boolean?,
    @SerializedName(value = "cctvUrl") val cctvUrl: String?,
    @SerializedName(value = "disableTextDetection") val disableTextDetection: Boolean?,
    @SerializedName(value = "plateDetectionFlow") val plateDetectionFlow: String?,
    @SerializedName(value = "editEnabled") val editEnabled: Boolean? = null,
    ): Parcelable {
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each field is written in declaration order, and that order is the layout createFromParcel
     * reads back. For example, showAd = true writes 1 then 1, showAd = false writes 1 then 0, and
     * showAd = null writes a single 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (showAd != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (showAd) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (autoUpdate != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (autoUpdate) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (allowClockInWithoutHost != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (allowClockInWithoutHost) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (disableHostSelection != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (disableHostSelection) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // After the marker, PurposeConfigData writes its own fields inline, and the reader hands
        // the parcel to PurposeConfigData.CREATOR. That class's write and read sides must
        // therefore agree as well.
        if (purposeOfVisit != null) {
            parcel.writeInt(1)
            purposeOfVisit.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (enableClockInOutButton != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (enableClockInOutButton) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (sendImageOnTextDetectionFail != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (sendImageOnTextDetectionFail) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (enableVisitorModeInVehicle != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (enableVisitorModeInVehicle) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        // writeString encodes null itself, so this field needs no presence marker.
        parcel.writeString(cctvUrl)

        if (disableTextDetection != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (disableTextDetection) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(plateDetectionFlow)
        if (editEnabled != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (editEnabled) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollectionConfigData> = CollectionConfigDataCreator()
    }

    class CollectionConfigDataCreator : Parcelable.Creator<CollectionConfigData> {
        override fun createFromParcel(parcel: Parcel): CollectionConfigData {
            // Kotlin evaluates named arguments in the order they are written, which matches the
            // write order. The value readInt runs only when the marker is non-zero, so a null
            // field consumes one int. For example, the ints 0, 1, 0 give showAd = null and
            // autoUpdate = false.
            return CollectionConfigData(
                showAd = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                autoUpdate = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                allowClockInWithoutHost = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                disableHostSelection = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                purposeOfVisit = if (parcel.readInt() != 0) PurposeConfigData.CREATOR.createFromParcel(parcel) else null,
                enableClockInOutButton = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                sendImageOnTextDetectionFail = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                enableVisitorModeInVehicle = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                cctvUrl = parcel.readString(),
                disableTextDetection = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                plateDetectionFlow = parcel.readString(),
                editEnabled = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            )
        }

        /**
         * Supplies a correctly typed array, filled with nulls, for reading arrays of this type
         * from a parcel.
         */
        override fun newArray(size: Int): Array<CollectionConfigData?> {
            return arrayOfNulls(size)
        }

    }

}
