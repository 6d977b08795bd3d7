/*
 * Dialog button handler that leaves the enroll screen by disabling the given back-press callback
 * and then triggering the activity's back press. The callback is disabled first so that it does
 * not intercept the back press started here.
 */
package app.vehicle.enroll

import android.content.DialogInterface
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.obveren.attendance.fragments.vehicles.enroll.VehicleEnrollFragment
import kotlinx.coroutines.launch

class EnrollDialogClickListener(
    val enrollFragment: VehicleEnrollFragment,
    val flag: OnBackPressedCallback
) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            enrollFragment.lifecycleScope.launch {
                flag.isEnabled = false
                enrollFragment.activity?.onBackPressed()
            }
        }

}
