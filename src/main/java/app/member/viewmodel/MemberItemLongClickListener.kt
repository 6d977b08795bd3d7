/*
 * Forwards a long press on a row to the adapter's listener, passing the row's current position and
 * member.
 */
package app.member.viewmodel

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MemberItemLongClickListener(
    private val adapter: MemberAdapter,
    private val viewHolder: MemberAdapter.MemberViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val position = viewHolder.adapterPosition
        // NO_POSITION occurs while the holder is unbound or its row is being removed. Returning
        // false leaves the long press unconsumed instead of indexing currentList with -1.
        if (position == RecyclerView.NO_POSITION) return false
        return adapter.listener.onItemLongClick(view, position, adapter.currentList[position])
    }
}
