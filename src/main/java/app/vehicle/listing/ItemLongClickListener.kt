/*
 * Row long-click handler that finds the clicked row the same way as the click handler. It returns
 * false, leaving the event unconsumed, when the row has no position, and otherwise returns the
 * listener's result.
 */
package app.vehicle.listing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemLongClickListener(
    val adapter: VehicleListAdapter,
    val holder: VehicleListAdapter.VehicleViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(view: View):Boolean {
        val position: Int = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return false
        return  adapter.listener.onItemLongClick(view, position, adapter.currentList[position])
    }
}
