/*
 * Forwards a long press on a row to the adapter's listener and returns the listener's answer as
 * whether the event was consumed.
 */
package app.member.statistics

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MemberItemLongClickListener(private val adapter: MemberStatisticsAdapter, private val holder: MemberStatisticsAdapter.MemberViewHolder) :
    View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val position = holder.adapterPosition
        // Returning false without a position leaves the long press unconsumed, so the view's
        // normal handling continues.
        if (position == RecyclerView.NO_POSITION) return false
        return adapter.listener.onItemLongClick(v, position, adapter.currentList[position])
    }
}
