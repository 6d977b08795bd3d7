/*
 * Rebuilds the fullscreen screen's two required string arguments, imageUrl and name, from a
 * navigation Bundle, and throws IllegalArgumentException as soon as either is missing or null.
 */
package app.collection.fullscreen

import android.os.Bundle
import androidx.navigation.NavArgs

data class FullscreenFragmentArgs(val imageUrl: String, val name: String) :
    NavArgs {
    
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FullscreenFragmentArgs {
            // The class loader is set on the Bundle before any value is read from it.
            bundle.classLoader = FullscreenFragmentArgs::class.java.classLoader
            val __imageUrl: String
            // containsKey separates a missing key from a key stored with a null value, so each
            // case gets its own error message.
            if (bundle.containsKey("imageUrl")) {
                __imageUrl = bundle.getString("imageUrl")
                    ?: throw IllegalArgumentException("Argument \"imageUrl\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"imageUrl\" is missing and does not have an android:defaultValue")
            }
            val __name: String
            if (bundle.containsKey("name")) {
                __name = bundle.getString("name")
                    ?: throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
            }
            return FullscreenFragmentArgs(__imageUrl, __name)
        }
    }
}
