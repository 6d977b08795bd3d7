package app.collection.individual

import android.view.View

class IndividualCollectionClickListener(
    private val adapter: IndividualCollectionAdapter,
    private val holder: IndividualCollectionAdapter.IndividualCollectionViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Position is read on each click, and the item is taken from currentList at that index.
        val position = holder.adapterPosition
        adapter.listener.onItemClick(
            position,
            adapter.currentList[position]
        )
    }
}
