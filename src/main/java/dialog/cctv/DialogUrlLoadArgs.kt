/*
 * Holds the four string arguments the URL-load dialog receives through navigation and rebuilds
 * them from a Bundle. All four are required, so a missing key or a null value throws
 * IllegalArgumentException naming that argument, and no partial object is ever built.
 */
package dialog.cctv

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogUrlLoadArgs(
    val url: String,
    val collectionId: String,
    val selectedDate: String,
    val configData:String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DialogUrlLoadArgs {
            // The bundle's class loader is set to this class's loader before any value is read
            // from it.
            bundle.classLoader = DialogUrlLoadArgs::class.java.classLoader
            // Keys are checked in the order url, collectionId, selectedDate, configData, and the
            // first failure decides the message; a bundle whose url is null throws the "marked as
            // non-null" error before collectionId is looked at.
            return DialogUrlLoadArgs(
                url = if (bundle.containsKey("url")) (bundle.getString("url")
                    ?: throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")) else
                    throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue"),
                collectionId = if (bundle.containsKey("collectionId")) (bundle.getString("collectionId")
                    ?: throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")) else
                    throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue"),
                selectedDate = if (bundle.containsKey("selectedDate")) (bundle.getString("selectedDate")
                    ?: throw IllegalArgumentException("Argument \"selectedDate\" is marked as non-null but was passed a null value.")) else
                    throw IllegalArgumentException("Required argument \"selectedDate\" is missing and does not have an android:defaultValue"),
                configData = if (bundle.containsKey("configData")) (bundle.getString("configData")
                    ?: throw IllegalArgumentException("Argument \"configData\" is marked as non-null but was passed a null value.")) else
                    throw IllegalArgumentException("Required argument \"configData\" is missing and does not have an android:defaultValue")
            )
        }
    }
}
