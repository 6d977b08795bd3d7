/*
 * Binds each member row with its name, local id, a Glide-loaded profile photo, an optional
 * attendance photo and a tinted attendance button. The click and long-click listeners are attached
 * once per holder in onCreateViewHolder. They receive the adapter and the holder, so they look up
 * the row's position when the tap happens rather than at bind time. Updates go through
 * ListAdapter's diffing with DIFF_CALLBACK. attendancePhotoState is asked again on each bind, so a
 * change in its answer shows only on rows that are bound again.
 */
package app.member.viewmodel

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemMemberBinding
import com.obveren.attendance.utils.isNotNullOrEmpty
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showIf
import com.bumptech.glide.Glide
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import unnamed.MemberItemClickListener

/**
 * url is a prefix joined directly to each relative path without a separator. For example, url
 * "base/" with photoUrl "a.jpg" loads "base/a.jpg", so the separator must already be on one side.
 */
class MemberAdapter(
    @JvmField val listener: MemberAdapterListener,
    val url: String,
    val attendancePhotoState: AttendancePhotoState
) :
    ListAdapter<MemberDataV2, MemberAdapter.MemberViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MemberViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_member, parent, false)

        val holder = MemberViewHolder(ItemMemberBinding.bind(view))

        // The listeners are set here rather than in onBindViewHolder because holders are reused
        // across positions. The row uses index 0 and the attendance button uses index 1, which is
        // how the shared MemberItemClickListener type tells the two taps apart.
        holder.itemView.setOnClickListener(MemberItemClickListener(0, this, holder))
        holder.itemView.setOnLongClickListener(MemberItemLongClickListener(this, holder))
        holder.bindings.itemAttendanceButton.setOnClickListener(MemberItemClickListener(1, this, holder))

        return holder
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val v = getItem(position)

        holder.bindings.apply {
            itemStudentName.text = v.name
            itemTextSubtitle.text = v.localId

            // Glide shows ic_user while loading and also if the load fails. Loading into the same
            // ImageView replaces any earlier request on a recycled row, so a late result for a
            // previous member doesn't land here.
            Glide.with(itemStudentProfile)
                .load(url + v.photoUrl)
                .placeholder(R.drawable.ic_user)
                .error(R.drawable.ic_user)
                .centerCrop()
                .into(itemStudentProfile)

            // This is read on every bind instead of being cached, so toggling the state and then
            // rebinding the rows applies it.
            val isPhotoShown = this@MemberAdapter.attendancePhotoState.isPhotoShown()

            itemAttendanceProfile.apply {
                // The attendance photo is only shown once the member has clocked in
                val shown = (v.attendanceUrl.isNotNullOrEmpty() &&
                        isPhotoShown && v.attendance?.clockInTime != null)

                showIf(shown)

                // The value is null whenever the photo is hidden, so no request is started for
                // hidden rows. For example, a member with an attendanceUrl but no clockInTime is
                // hidden and nothing is loaded.
                val attendanceUrl = if (shown) v.attendanceUrl else null

                if (attendanceUrl != null) {
                    Glide.with(this)
                        .load(url + attendanceUrl)
                        .centerCrop()
                        .into(this)
                }
            }

            val clockInTime = v.attendance?.clockInTime

            itemAttendanceButton.apply {
                show()
                // Red until the member has clocked in, green afterwards
                val colorRes = if (clockInTime == null) {
                    Color.RED
                } else {
                    Color.GREEN
                }

                // The tint is set on every bind so that a recycled row never keeps the previous
                // member's colour.
                imageTintList = ColorStateList.valueOf(colorRes)
            }
        }
    }

    /**
     * As an inner class, each holder keeps a reference to its adapter.
     */
    inner class MemberViewHolder(val bindings: ItemMemberBinding) :
        RecyclerView.ViewHolder(bindings.root)

    interface MemberAdapterListener {
        fun onItemClick(position: Int, member: MemberDataV2)
        fun onAttendanceClick(view: View, position: Int, member: MemberDataV2)
        /**
         * The returned Boolean is handed back to the view as the long-click result by
         * MemberItemLongClickListener.
         */
        fun onItemLongClick(view: View, position: Int, member: MemberDataV2): Boolean
    }

    companion object {
        /**
         * Rows are matched by memberId, so a member whose other fields change is rebound in
         * place rather than removed and reinserted.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MemberDataV2>() {
            override fun areItemsTheSame(
                oldItem: MemberDataV2,
                newItem: MemberDataV2
            ): Boolean {
                return oldItem.memberId == newItem.memberId
            }

            override fun areContentsTheSame(
                oldItem: MemberDataV2,
                newItem: MemberDataV2
            ): Boolean {
                // This relies on MemberDataV2's equals. When it returns true the row is not
                // rebound, so any field that equals ignores won't refresh on screen.
                return oldItem == newItem
            }
        }
    }
}
