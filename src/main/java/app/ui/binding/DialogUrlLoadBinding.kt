package app.ui.binding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

/**
 * The views of R.layout.dialog_url_load. DialogUrlLoad looks them up itself and builds this
 * holder with named arguments, so it is a Kotlin class.
 */
class DialogUrlLoadBinding(
    val root: FrameLayout,
    val dialogContainer: RelativeLayout,
    val imageView: ImageView,
    val loading: ProgressBar
)
