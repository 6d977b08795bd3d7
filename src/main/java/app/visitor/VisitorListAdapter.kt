/*
 * Shows members as rows with a name, a profile photo and clock-in and clock-out times, and reports
 * row taps to a listener. New lists go through ListAdapter, which uses the companion's diff
 * callback to find changed rows. onCreateViewHolder wires the click once per holder, and
 * onBindViewHolder fills the holder from the current item. On each bind, the photo address is
 * built from a base URL in SharedPreferences followed by the member's photo path.
 */
package app.visitor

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
import com.google.android.material.textview.MaterialTextView
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import com.obveren.attendance.utils.hideIf
import com.obveren.attendance.utils.toDisplayTime

class VisitorListAdapter(private val listener: OnItemClickListener) :
    ListAdapter<MemberDataV2, VisitorListAdapter.ViewHolder>(MEMBER_DIFF_CALLBACK) {

    /**
     * Looks up the row's views once, so rebinding a reused holder skips the view lookups.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText = itemView.findViewById<MaterialTextView>(R.id.itemStudentName)
        val subtitleText = itemView.findViewById<MaterialTextView>(R.id.itemTextSubtitle)
        val profileImage = itemView.findViewById<ImageView>(R.id.itemStudentProfile)
        val inTimeText = itemView.findViewById<TextView>(R.id.textInTime)
        val outTimeText = itemView.findViewById<TextView>(R.id.textOutTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_member, parent, false)
        val holder = ViewHolder(view)
        // The click handler is set once per holder, and the position is read at click time, so it
        // follows whatever row the holder shows now; a row being removed has none and is ignored.
        view.setOnClickListener {
            val position = holder.absoluteAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            // getItem reads the list the adapter holds now, so the item passed on matches the row
            // as it is shown.
            val item = getItem(position)
            listener.onItemClick(position, item)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        holder.nameText.text = data.name.capitalize()

        val profileImage = holder.profileImage
        val context = profileImage.context
        // The preferences are read on every bind, so a changed base URL is used from the next
        // bound row onward.
        val sharedPref = context.getSharedPreferences(
            "com.obveren.attendance.SHARED_PREF_URL_KEY",
            Context.MODE_PRIVATE
        )

        // Trailing slashes are stripped before the photo path is appended; for example, a stored
        // "base//" becomes "base", and the photo path is then joined straight onto it.
        val url = (sharedPref.getString("com.obveren.attendance.SHARED_PREF_URL", "") ?: "").trimEnd('/')
        val profileUrl = StringBuilder(url).append(data.photoUrl).toString()
        // The request is bound to the image view, so loading into a reused holder replaces that
        // view's earlier request; ic_user is shown while loading and again if the load fails.
        Glide.with(holder.profileImage)
            .load(profileUrl)
            .placeholder(R.drawable.ic_user)
            .error(R.drawable.ic_user)
            .centerCrop()
            .into(holder.profileImage)

        val inTime = data.attendance?.clockInTime
        // Visibility is set on every bind, because a reused holder would otherwise keep the hidden
        // or shown state left from its earlier row.
        holder.inTimeText.hideIf(inTime.isNullOrBlank())
        // toDisplayTime is called on a nullable String, so it receives null when there is no
        // attendance record.
        holder.inTimeText.text = inTime.toDisplayTime()

        val outTime = data.attendance?.clockOutTime
        holder.outTimeText.hideIf(outTime.isNullOrBlank())
        holder.outTimeText.text = outTime.toDisplayTime()
    }

    override fun onViewRecycled(holder: ViewHolder) {

    }

    /**
     * Gets the adapter position and the member of the tapped row.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, memberData: MemberDataV2)
    }

    companion object {
        private val MEMBER_DIFF_CALLBACK = object : DiffUtil.ItemCallback<MemberDataV2>() {

            // Identity is memberId alone; for example, the same memberId with a new clockOutTime
            // counts as the same row and is updated in place.
            override fun areItemsTheSame(oldItem: MemberDataV2, newItem: MemberDataV2): Boolean {
                return oldItem.memberId == newItem.memberId
            }

            override fun areContentsTheSame(
                oldItem: MemberDataV2,
                newItem: MemberDataV2
            ): Boolean {
                // Compares with equals, so a change to any field that equals checks makes the row
                // bind again.
                return oldItem == newItem
            }
        }
    }
}
