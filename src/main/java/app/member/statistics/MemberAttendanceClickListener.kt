/*
 * Forwards a tap on a row's attendance button to the adapter's listener, with the row view, the
 * holder's current position and the member at that position.
 */
package app.member.statistics

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MemberAttendanceClickListener(private val adapter: MemberStatisticsAdapter, private val holder: MemberStatisticsAdapter.MemberViewHolder, private val itemView: View) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val position = holder.adapterPosition
        // A holder that is no longer bound, or is being removed, reports NO_POSITION, so the tap
        // is dropped.
        if (position == RecyclerView.NO_POSITION) return
        adapter.listener.onAttendanceClick(itemView, position, adapter.currentList[position])
    }
}
