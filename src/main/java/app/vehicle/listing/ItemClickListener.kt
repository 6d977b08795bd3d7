/*
 * Row click handler that reads the holder's adapter position when the click happens, ignores
 * clicks on a row with no position, and hands that row's item to the adapter's listener.
 */
package app.vehicle.listing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemClickListener(
    val adapter: VehicleListAdapter,
    val holder: VehicleListAdapter.VehicleViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        val position: Int = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        adapter.listener.onItemClick(position, adapter.currentList[position])
    }
}
