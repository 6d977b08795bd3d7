/*
 * Shows members in a RecyclerView row by row, with name, photo and an attendance button tinted by
 * whether the member has clocked in. The list is submitted through ListAdapter, and DIFF_CALLBACK
 * decides which rows change. Each holder gets its three click listeners once, when it is created.
 * Those listeners look up the position and member only when the click happens, so recycled or
 * moved rows still report the member they currently show.
 */
package app.member.statistics

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obveren.attendance.utils.show
import com.bumptech.glide.Glide
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R

/**
 * listener is public because the click-listener classes reach it through the adapter instead of
 * holding it themselves.
 */
class MemberStatisticsAdapter(val listener: MemberClickListener) : ListAdapter<MemberDataV2,
        RecyclerView.ViewHolder>(DIFF_CALLBACK) {


    companion object {
        /**
         * Rows are matched by memberId; full equality then decides whether a matched row is
         * rebound.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MemberDataV2>() {
            override fun areItemsTheSame(
                oldItem: MemberDataV2,
                newItem: MemberDataV2
            ): Boolean {
                return (oldItem.memberId == newItem.memberId)
            }

            override fun areContentsTheSame(
                oldItem: MemberDataV2,
                newItem: MemberDataV2
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Every field is reset on each bind because holders are reused; otherwise a recycled row could
     * keep the previous member's photo or tint.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val memberViewHolder = holder as MemberViewHolder
        val data = getItem(position)

        memberViewHolder.nameView.text = data.name

        // The server base URL is read from shared preferences on every bind, so a change to the
        // stored URL is picked up by rows bound later.
        val context = memberViewHolder.profileImage.context
        val sharedPref = context.getSharedPreferences(
            "com.obveren.attendance.SHARED_PREF_URL_KEY",
            Context.MODE_PRIVATE
        )
        val baseUrlString = sharedPref.getString("com.obveren.attendance.SHARED_PREF_URL", "") ?: ""
        val baseUrl = baseUrlString.trimEnd('/')

        // The same user icon serves as placeholder while loading and as fallback on failure, and
        // the image is cropped to a circle.
        Glide.with(memberViewHolder.profileImage)
            .load(baseUrl + data.photoUrl)
            .placeholder(R.drawable.ic_user)
            .error(R.drawable.ic_user)
            .circleCrop()
            .into(memberViewHolder.profileImage)


        val clockInTime = data.attendance?.clockInTime
        memberViewHolder.attendanceButton.show()
        // Red means no clockInTime on the member's attendance, and that includes having no
        // attendance at all; any clockInTime gives green.
        val color = if (clockInTime == null) Color.RED else Color.GREEN
        memberViewHolder.attendanceButton.imageTintList = ColorStateList.valueOf(color)
    }

    /**
     * Row views are always inflated from the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_member_statistics, parent, false)
        return MemberViewHolder(view).apply {
            // view and itemView are the same object here, so the tap listener and the long-press
            // listener both sit on the whole row.
            view.setOnClickListener(MemberItemClickListener(this@MemberStatisticsAdapter, this))

            this.itemView.setOnLongClickListener(
                MemberItemLongClickListener(
                    this@MemberStatisticsAdapter,
                    this
                )
            )
            // The attendance button gets its own listener, so a tap on it goes to
            // onAttendanceClick and does not trigger onItemClick.
            this.attendanceButton.setOnClickListener(
                MemberAttendanceClickListener(
                    this@MemberStatisticsAdapter,
                    this,
                    view
                )
            )
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder as MemberViewHolder
    }

    /**
     * Callbacks for the three row gestures. Implementers get the position and the member as they
     * stood in currentList at click time.
     */
    interface MemberClickListener {
        fun onItemClick(position: Int, memberData: MemberDataV2)
        fun onAttendanceClick(itemView: View, position: Int, memberData: MemberDataV2)
        /**
         * By default a long press is reported as consumed.
         */
        fun onItemLongClick(itemView: View, position: Int, memberData: MemberDataV2): Boolean {
            return true
        }
    }

    /**
     * Views are looked up once per holder, so binds do not repeat findViewById.
     */
    inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.itemStudentName)
        val profileImage: ImageView = itemView.findViewById(R.id.itemStudentProfile)
        val attendanceButton: ImageButton = itemView.findViewById(R.id.itemAttendanceButton)
    }


}
