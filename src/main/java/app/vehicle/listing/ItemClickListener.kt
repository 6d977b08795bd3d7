package app.vehicle.listing

import android.view.View

class ItemClickListener(
    val adapter: VehicleListAdapter,
    val holder: VehicleListAdapter.VehicleViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Position is read at click time, because rows may have moved since binding.
        val position: Int = holder.adapterPosition
        adapter.listener.onItemClick(position, adapter.currentList[position])
    }
}
