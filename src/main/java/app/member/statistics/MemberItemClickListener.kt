package app.member.statistics

import android.view.View

class MemberItemClickListener(private val adapter: MemberStatisticsAdapter, private val holder: MemberStatisticsAdapter.MemberViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Read at click time, so it reflects the row the holder shows now.
        val position = holder.adapterPosition
        adapter.listener.onItemClick(position, adapter.currentList[position])
    }
}
