/*
 * Keeps an image location as a serializable string with a compression flag, and parses it into an
 * Android Uri each time toUri is called.
 */
package com.obveren.attendance

import android.net.Uri
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UriData(
    @SerializedName("imageUri") @SerialName("_imageUri") private var _imageUri: String,
    @SerializedName("isCompressed") @SerialName("isCompressed") val isCompressed: Boolean,
) {
    fun toUri(): Uri {
        return Uri.parse(_imageUri)
    }
}
