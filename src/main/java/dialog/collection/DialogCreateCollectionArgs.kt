/*
 * Rebuilds the create-collection dialog's navigation arguments from a Bundle. type, id and name
 * are required and throw IllegalArgumentException when absent, and id and name also throw when
 * null. copyFrom may be missing or null, and visitorExist defaults to false when missing.
 */
package dialog.collection

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogCreateCollectionArgs(
    val type: Int,
    val id: String,
    val copyFrom: String?,
    val name: String,
    val visitorExist: Boolean,
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DialogCreateCollectionArgs {
            bundle.classLoader = DialogCreateCollectionArgs::class.java.classLoader
            // Each key is checked with containsKey before reading, because getInt and getBoolean
            // return 0 or false for a missing key and could not show that it was absent.
            return DialogCreateCollectionArgs(
                type = if (bundle.containsKey("type")) bundle.getInt("type") else
                    throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue"),
                id = if (bundle.containsKey("id")) (bundle.getString("id")
                    ?: throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")) else
                    throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue"),
                copyFrom = if (bundle.containsKey("copyFrom")) bundle.getString("copyFrom") else null,
                name = if (bundle.containsKey("name")) (bundle.getString("name")
                    ?: throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.")) else
                    throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue"),
                visitorExist = if (bundle.containsKey("visitorExist")) bundle.getBoolean("visitorExist") else false
            )
        }
    }
}
