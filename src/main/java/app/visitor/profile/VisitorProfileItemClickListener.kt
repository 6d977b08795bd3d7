package app.visitor.profile

import android.view.View
import android.widget.AdapterView
import com.obveren.attendance.fragments.visitor.profile.VisitorProfileFragment

/**
 * Maps a tapped row to its text and hands it to the fragment as the selected purpose of visit.
 */
class VisitorProfileItemClickListener(
    private val fragment: VisitorProfileFragment,
    private val items: List<String>,
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes items directly, so items must be in the adapter's order; an
        // out-of-range position throws.
        val selected = items[position]
        fragment.selectedPurpose = selected
    }
}
