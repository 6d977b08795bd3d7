/*
 * Carries the three string arguments of the vehicle profile screen and rebuilds them from a
 * Bundle. fromBundle checks each key in turn and throws IllegalArgumentException at the first one
 * that is absent or null, so a returned object has all three values set.
 */
package app.vehicle.profile

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Navigation arguments of VehicleProfileFragment.
 */
data class VehicleProfileArgs(
    val collectionId: String,
    val vehicle: String,
    val selectedDate: String
) : NavArgs {

    /**
     * The printed name differs from the class name, so searching logs for VehicleProfileArgs will
     * not match this text.
     */
    override fun toString(): String =
        "VehicleProfileFragmentArgs(collectionId=$collectionId, vehicle=$vehicle, selectedDate=$selectedDate)"

    companion object {

        /**
         * Lets Java callers write VehicleProfileArgs.fromBundle(bundle) without going through
         * Companion.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): VehicleProfileArgs {
            // Setting the class loader before any read lets the Bundle unparcel its contents with
            // this app's classes.
            bundle.classLoader = VehicleProfileArgs::class.java.classLoader
            // A missing key and a key stored as null give different messages. For example, if
            // vehicle is absent, the missing-argument message is thrown before selectedDate is
            // looked at.
            if (!bundle.containsKey("collectionId")) {
                throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue")
            }
            val collectionId: String = bundle.getString("collectionId")
                ?: throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")

            if (!bundle.containsKey("vehicle")) {
                throw IllegalArgumentException("Required argument \"vehicle\" is missing and does not have an android:defaultValue")
            }
            val vehicle: String = bundle.getString("vehicle")
                ?: throw IllegalArgumentException("Argument \"vehicle\" is marked as non-null but was passed a null value.")

            if (!bundle.containsKey("selectedDate")) {
                throw IllegalArgumentException("Required argument \"selectedDate\" is missing and does not have an android:defaultValue")
            }
            val selectedDate: String = bundle.getString("selectedDate")
                ?: throw IllegalArgumentException("Argument \"selectedDate\" is marked as non-null but was passed a null value.")

            return VehicleProfileArgs(collectionId, vehicle, selectedDate)
        }
    }
}
