/*
 * Forwards a tap on a whole row to the adapter's listener, with the holder's position at tap time
 * and the member in that slot.
 */
package app.member.statistics

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MemberItemClickListener(private val adapter: MemberStatisticsAdapter, private val holder: MemberStatisticsAdapter.MemberViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        adapter.listener.onItemClick(position, adapter.currentList[position])
    }
}
