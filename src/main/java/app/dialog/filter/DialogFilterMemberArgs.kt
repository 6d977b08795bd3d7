/*
 * Rebuilds the filter dialog's single required string argument from a navigation Bundle. It throws
 * IllegalArgumentException when the argument is absent or null instead of returning a partial
 * object.
 */
package app.dialog.filter

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogFilterMemberArgs(val filterType:String):NavArgs{
    companion object{
        @JvmStatic
        fun fromBundle(bundle: Bundle,): DialogFilterMemberArgs{
            // The class loader is set before any read, so values unparcelled from the bundle
            // resolve against this app's classes.
            bundle.classLoader = DialogFilterMemberArgs::class.java.classLoader
            // A key that is present but holds null passes this check and is rejected by the null
            // test below.
            if(!bundle.containsKey("filterType")){
                throw IllegalArgumentException("Required argument \"filterType\" is missing and does not have an" +
                        " android:defaultValue")
            }
            val filterType = bundle.getString("filterType")
            if(filterType == null)throw IllegalArgumentException("Argument \"filterType\" is marked as non-null but was passed a null value.")
            return DialogFilterMemberArgs(filterType)
        }
    }
}
