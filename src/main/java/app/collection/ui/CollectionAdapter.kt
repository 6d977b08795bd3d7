/*
 * Lists CollectionData as item_collection cards showing each collection's name. onCreateViewHolder
 * inflates the layout, finds each required child view and wraps them in an ItemCollectionBinding.
 * It then attaches two handlers: the card reports onItemClick to the listener, and the menu button
 * goes through EntryClickListener. DIFF_CALLBACK lets ListAdapter rebind only the rows whose
 * contents changed.
 */
package app.collection.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.attendance.collection.CollectionData
import app.ui.binding.ItemCollectionBinding
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obveren.attendance.R
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import unnamed.EntryClickListener

class CollectionAdapter(
    @JvmField val listener: CollectionItemListener
) : ListAdapter<CollectionData, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    
    interface CollectionItemListener {
        fun onItemClick(position: Int, item: CollectionData)
        fun onItemLongClick(view: View, position: Int, item: CollectionData): Boolean
    }
    
    /**
     * Keeps the binding so that binding a row reads the views directly without looking them up
     * again.
     */
    inner class CollectionViewHolder(val binding: ItemCollectionBinding) :
        RecyclerView.ViewHolder(binding.root)
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_collection, parent, false)
        
        // Bind the item views; the first one that is missing is reported by its resource name
        var missingId = R.id.itemClassName
        val itemClassName = view.findViewById<TextView>(R.id.itemClassName)
        if (itemClassName != null) {
            // Before each lookup, missingId is moved to the next id, so it always names the view
            // being looked up. For example, if textInTime is absent, the chain stops with
            // missingId equal to R.id.textInTime.
            missingId = R.id.itemMenuButton
            val itemMenuButton = view.findViewById<FloatingActionButton>(R.id.itemMenuButton)
            if (itemMenuButton != null) {
                missingId = R.id.layoutAttendance
                val layoutAttendance = view.findViewById<ConstraintLayout>(R.id.layoutAttendance)
                if (layoutAttendance != null) {
                    missingId = R.id.textInTime
                    val textInTime = view.findViewById<TextView>(R.id.textInTime)
                    if (textInTime != null) {
                        missingId = R.id.textOutTime
                        val textOutTime = view.findViewById<TextView>(R.id.textOutTime)
                        if (textOutTime != null) {
                            // The layout's root must be a MaterialCardView, or this cast throws.
                            val binding = ItemCollectionBinding(
                                view as MaterialCardView,
                                itemClassName,
                                itemMenuButton,
                                layoutAttendance,
                                textInTime,
                                textOutTime
                            )
                            val holder = CollectionViewHolder(binding)
                            
                            // The menu button opens the item's popup menu, the card the item.
                            holder.binding.itemMenuButton.setOnClickListener(EntryClickListener(0, this, holder))
                            holder.itemView.setOnClickListener {
                                // The position is read at click time, and a holder without a
                                // position ignores the click.
                                val position = holder.adapterPosition
                                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                                listener.onItemClick(position, getItem(position))
                            }
                            
                            return holder
                        }
                    }
                }
            }
        }
        /**
         * Reached only when a lookup returned null. getResourceName gives the full
         * package:type/name of that id.
         */
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder returns only CollectionViewHolder instances.
        holder as CollectionViewHolder
        val item = getItem(position)
        
        // Only the name is set here; the attendance views keep whatever the inflated layout gave
        // them.
        holder.binding.itemClassName.text = item.collectionName
    }
    
    companion object {
        /**
         * Contents compare whole items with ==; items compare only collectionName, so two
         * collections with the same name are the same item even if other fields differ.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CollectionData>() {
            override fun areContentsTheSame(oldItem: CollectionData, newItem: CollectionData): Boolean {
                return oldItem == newItem
            }
            
            override fun areItemsTheSame(oldItem: CollectionData, newItem: CollectionData): Boolean {
                // Renaming a collection makes DiffUtil treat the row as removed and inserted, not
                // changed.
                return oldItem.collectionName == newItem.collectionName
            }
        }
    }
}
