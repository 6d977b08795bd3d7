/*
 * Shows vehicles in a RecyclerView and diffs submitted lists by vehicleId and by whole-item
 * equality. Each inflated row gets one click listener and one long-click listener, which look up
 * the row's position when the event fires and forward its item to listener. Binding fills in the
 * plate number and loads the photo with Glide from a base URL kept in shared preferences. It shows
 * the clock-in and clock-out times only when they are set.
 */
package app.vehicle.listing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obveren.attendance.R
import com.obveren.attendance.VehiclePresentationData
import com.obveren.attendance.utils.hideIf
import com.obveren.attendance.utils.toDisplayTime

class VehicleListAdapter(val listener: OnItemInteractionListener) :
    ListAdapter<VehiclePresentationData, VehicleListAdapter.VehicleViewHolder>(DIFF_CALLBACK) {

    inner class VehicleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.itemStudentName)
        val profileView = itemView.findViewById<ImageView>(R.id.itemStudentProfile)
        val inTimeView = itemView.findViewById<TextView>(R.id.textInTime)
        val outTimeView = itemView.findViewById<TextView>(R.id.textOutTime) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle_member, parent, false)
        val viewHolder = VehicleViewHolder(view)
        // These are attached once per created row rather than on each bind, which works because
        // the listeners read the position when the event fires.
        view.setOnClickListener(ItemClickListener(this, viewHolder))
        view.setOnLongClickListener(ItemLongClickListener(this, viewHolder))
        return viewHolder }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        val data = getItem(position)
        holder.nameView.text =data.plateNumber
        // Read on every bind, with trailing slashes trimmed so the stored base joins photoUrl
        // without a doubled slash: a base of srv// and a photoUrl of /p.jpg give srv/p.jpg. When
        // nothing is stored, the base is empty and photoUrl is loaded alone.
        val profileURI: String = holder.profileView.context.getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE).getString("com.obveren.attendance.SHARED_PREF_URL", "")?.trimEnd('/') ?: ""
        data.photoUrl.apply {
            // No image request is made when the photo path is null or empty.
            // The row's earlier request is then cleared and the placeholder shown instead.
            if(!this.isNullOrEmpty()) {
                Glide.with(holder.profileView).load(profileURI + this)
                    .placeholder(R.drawable.ic_car_24px)
                    .error(R.drawable.ic_car_24px)
                    .centerCrop()
                    .into(holder.profileView)
            } else {
                // The view is cleared before the icon is set, so that no pending load for a
                // previous item can later replace the icon.
                Glide.with(holder.profileView).clear(holder.profileView)
                holder.profileView.setImageResource(R.drawable.ic_car_24px)
            }
        }
        // A null attendance makes the time null, which hides the view. The text is still set, so a
        // reused row never keeps an earlier item's time.
        data.attendance?.clockInTime.apply {
            holder.inTimeView.hideIf(this.isNullOrBlank())
            holder.inTimeView.text = this.toDisplayTime()
        }
        data.attendance?.clockOutTime.apply {
            holder.outTimeView.hideIf(this.isNullOrBlank())
            holder.outTimeView.text = this.toDisplayTime()
        }
    }

        override fun onViewRecycled(holder: VehicleViewHolder) {
    }

    interface OnItemInteractionListener {
        fun onItemClick(position: Int, data: VehiclePresentationData)
        fun onItemLongClick(view:View, position: Int, data: VehiclePresentationData): Boolean
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<VehiclePresentationData>() {
            override fun areItemsTheSame(
                oldItem: VehiclePresentationData,
                newItem: VehiclePresentationData
            ): Boolean {
                // Rows are matched by vehicleId, so an item with the same id but changed fields is
                // rebound in place rather than treated as a new row.
                return oldItem.vehicleId == newItem.vehicleId
            }

            override fun areContentsTheSame(
                oldItem: VehiclePresentationData,
                newItem: VehiclePresentationData
            ): Boolean {
                // Uses the equals of VehiclePresentationData, and when it returns true the row is
                // not rebound.
                return oldItem == newItem
            }
        }
    }
}
