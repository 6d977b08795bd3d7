/*
 * Holds the arguments for a download dialog and rebuilds them from a Bundle. fromBundle requires
 * collectionId and filename as non-null strings and throws IllegalArgumentException if either key
 * is absent or mapped to null. Each optional key is read only when present; otherwise it gets the
 * same default as the constructor.
 */
package app.download

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogDownloadArgs(
    val collectionId: String,
    val filename: String,
    val isVehicle: Boolean = false,
    val exportXlsx: Boolean = false,
    val memberId: String? = null,
    val membersCount: Int = 0,
    val collectionsCount: Int = 0,
) : NavArgs {
    companion object {
        @Suppress("NAME_SHADOWING")
        @JvmStatic
        fun fromBundle(bundle: Bundle): DialogDownloadArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = DialogDownloadArgs::class.java.classLoader
            val collectionId: String?
            if (bundle.containsKey("collectionId")) {
                collectionId = bundle.getString("collectionId")
                // A key that is present but holds null fails here, not at construction.
                requireNotNull(collectionId) { "Argument \"collectionId\" is marked as non-null but was passed a null value." }
            } else {
                // collectionId is checked first, so a bundle missing both required keys reports
                // collectionId.
                throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue")
            }
            if (bundle.containsKey("filename")) {
                val filename: String?
                filename = bundle.getString("filename")
                requireNotNull(filename) { "Argument \"filename\" is marked as non-null but was passed a null value." }
                val isVehicle: Boolean
                isVehicle = if (bundle.containsKey("isVehicle")) {
                    bundle.getBoolean("isVehicle")
                } else {
                    false
                }
                val exportXlsx: Boolean
                exportXlsx = if (bundle.containsKey("exportXlsx")) {
                    bundle.getBoolean("exportXlsx")
                } else {
                    false
                }
                val memberId = if (bundle.containsKey("memberId")) {
                    // Unlike the required strings, a present key holding null is accepted and
                    // gives a null memberId.
                    bundle.getString("memberId")
                } else null
                // For example, a bundle without membersCount yields 0, matching the constructor
                // default.
                val membersCount = if (bundle.containsKey("membersCount")) {
                    bundle.getInt("membersCount")
                } else 0
                val collectionsCount = if (bundle.containsKey("collectionsCount")) {
                    bundle.getInt("collectionsCount")
                } else 0
                return DialogDownloadArgs(
                    collectionId = collectionId,
                    filename = filename,
                    isVehicle = isVehicle,
                    exportXlsx = exportXlsx,
                    memberId = memberId,
                    membersCount = membersCount,
                    collectionsCount = collectionsCount
                )
            } else {
                throw IllegalArgumentException("Required argument \"filename\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
