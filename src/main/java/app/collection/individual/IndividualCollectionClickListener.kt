/*
 * Forwards a click on an individual collection row to the adapter's listener, passing the holder's
 * current position and the item at that position in the adapter's current list.
 */
package app.collection.individual

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class IndividualCollectionClickListener(
    private val adapter: IndividualCollectionAdapter,
    private val holder: IndividualCollectionAdapter.IndividualCollectionViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.adapterPosition
        // Clicks are ignored while the holder has no adapter position, for example after its item
        // was removed.
        if (position == RecyclerView.NO_POSITION) return
        adapter.listener.onItemClick(
            position,
            adapter.currentList[position]
        )
    }
}
