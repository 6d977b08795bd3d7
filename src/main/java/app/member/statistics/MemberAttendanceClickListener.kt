package app.member.statistics

import android.view.View

class MemberAttendanceClickListener(private val adapter: MemberStatisticsAdapter, private val holder: MemberStatisticsAdapter.MemberViewHolder, private val itemView: View) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val position = holder.adapterPosition
        // Passes the whole row view, not the tapped button v.
        adapter.listener.onAttendanceClick(itemView, position, adapter.currentList[position])
    }
}
