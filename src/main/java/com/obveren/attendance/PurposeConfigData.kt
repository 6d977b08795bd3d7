/*
 * Carries an on/off flag and a list of option strings that can be read from JSON by Gson or
 * kotlinx.serialization and passed between Android components as a Parcelable.
 */
package com.obveren.attendance

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class PurposeConfigData(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("options") val options: List<String>
) : Parcelable {

    override fun describeContents(): Int = 0


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeStringList(options) // Write list of strings
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurposeConfigData> = object : Parcelable.Creator<PurposeConfigData> {
            override fun createFromParcel(parcel: Parcel): PurposeConfigData {
                // Reads the fields in the same order writeToParcel wrote them, the int and then
                // the list; the non-null assertion throws if the list comes back null.
                return PurposeConfigData(parcel.readInt() != 0, parcel.createStringArrayList()!!)
            }

            override fun newArray(size: Int): Array<PurposeConfigData?> {
                return arrayOfNulls(size)
            }
        }
    }


}
