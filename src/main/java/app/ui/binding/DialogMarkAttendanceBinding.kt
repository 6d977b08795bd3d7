package app.ui.binding

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

/**
 * Holds the views of R.layout.dialog_mark_attendance, as DialogMarkAttendance looks them up. Kotlin,
 * because its caller passes the views by name.
 */
class DialogMarkAttendanceBinding(
    val root: FrameLayout,
    val buttonDeleteCollection: MaterialButton,
    val buttonMarkAbsent: MaterialButton,
    val buttonMarkPresent: MaterialButton,
    val deleteDialogContainer: RelativeLayout,
    val deleteTitle: MaterialTextView,
    val dialogContainer: RelativeLayout,
    val loading: ProgressBar,
    val title: MaterialTextView
)
