/*
 * Builds the navigation action that opens the fullscreen destination, passing an image URL and a
 * name as its arguments.
 */
package app.attendance.collection

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obveren.attendance.R

class ActionGlobalDirections private constructor() {
    companion object {
        fun create(imageUrl: String, name: String) : NavDirections{
            return ActionGlobalFullscreenFragment(imageUrl, name)
        }
    }

    data class ActionGlobalFullscreenFragment(
        val imageUrl: String,
        val name: String,
    ) : NavDirections {
        /**
         * Each read builds a new Bundle, storing the two values under the keys imageUrl and name.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("imageUrl", imageUrl)
                putString("name", name)
            }

        override val actionId: Int
            get() = R.id.action_global_fullscreenFragment

    }

}
