/*
 * Forwards a tap on a search-result row to the adapter's click listener, passing the row's
 * position and its SearchMemberData.
 */
package app.search.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obveren.attendance.SearchMemberData
import com.obveren.attendance.activities.search.SearchActivity

class SearchResultClickListener(
    private val owner: SearchActivity.SearchResultAdapter,
    private val holder: SearchActivity.SearchResultAdapter.ViewHolder,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.adapterPosition
        // A row that is being removed or not yet laid out has no position, and indexing
        // currentList with -1 would throw.
        if (position == RecyclerView.NO_POSITION) return
        val item: SearchMemberData = owner.currentList[position]
        owner.clickListener.onItemClick(
            position,
            item
        )
    }
}
