/*
 * Shows a list of IndividualCollectionData in a RecyclerView, one item_collection card per entry
 * with its name and its clock-in and clock-out times. ListAdapter compares each submitted list
 * with the previous one through DIFF_CALLBACK and rebinds only the rows that changed. Each holder
 * gets one click listener when it is created. That listener reads the holder's position when
 * clicked and reports it to the IndividualCollectionItemListener passed to this adapter's
 * constructor.
 */
package app.collection.individual

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.attendance.collection.IndividualCollectionData
import com.obveren.attendance.utils.hideIf
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.toDisplayTime as toDisplayText
import com.obveren.attendance.R
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

class IndividualCollectionAdapter constructor(val listener: IndividualCollectionItemListener) :
    ListAdapter<IndividualCollectionData, RecyclerView.ViewHolder>(
        DIFF_CALLBACK
    ) {
    interface IndividualCollectionItemListener {
        fun onItemClick(position: Int, item: IndividualCollectionData)
    }
    
    /**
     * Looks up the four child views once per inflated row, so binding never searches the view tree
     * again.
     */
    inner class IndividualCollectionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        
        val nameText: TextView
        val inTimeText: TextView
        val outTimeText: TextView
        val attendanceLayout: ConstraintLayout
        
        init {
            nameText = itemView.findViewById(R.id.itemClassName)
            inTimeText = itemView.findViewById(R.id.textInTime)
            outTimeText = itemView.findViewById(R.id.textOutTime)
            attendanceLayout = itemView.findViewById(R.id.layoutAttendance)
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_collection, parent, false)
        
        val holder = IndividualCollectionViewHolder(view)
        
        // The listener is attached once per holder rather than on every bind, because it reads the
        // position at click time instead of holding a fixed one.
        view.setOnClickListener(
            IndividualCollectionClickListener(
                this,
                holder
            )
        )
        
        return holder
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder creates only IndividualCollectionViewHolder
        // instances.
        holder as IndividualCollectionViewHolder
        val item = getItem(position)
        holder.nameText.text = item.name
        
        // The attendance layout is shown again on every bind, so a recycled holder always starts
        // with it visible.
        holder.attendanceLayout.show()
        
        // If memberData or attendance is null, both times become null and both time views are
        // hidden.
        val attendance = item.memberData?.attendance
        val inTime = attendance?.clockInTime
        // A null, empty or whitespace-only time hides its view; the text is still assigned on the
        // next line.
        holder.inTimeText.hideIf(inTime.isNullOrBlank())
        holder.inTimeText.text = inTime.toDisplayText()
        
        val outTime = attendance?.clockOutTime
        holder.outTimeText.hideIf(outTime.isNullOrBlank())
        holder.outTimeText.text = outTime.toDisplayText()
    }
    
    companion object {
        /**
         * Shared by every adapter instance. ListAdapter runs it while working out the changes
         * between the old and new lists.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<IndividualCollectionData>() {
            override fun areContentsTheSame(
                oldItem: IndividualCollectionData,
                newItem: IndividualCollectionData
            ): Boolean {
                return oldItem == newItem
            }
            
            override fun areItemsTheSame(
                oldItem: IndividualCollectionData,
                newItem: IndividualCollectionData
            ): Boolean {
                // Items match only by collectionId; contents require the whole item to be equal.
                return oldItem.collectionId == newItem.collectionId
            }
        }
    }
}
