/*
 * Typing in the search box starts a coroutine that requests members matching the trimmed text and
 * feeds the reply into a ListAdapter, which diffs rows by memberId. searchJob holds the latest
 * request, and each edit cancels it before anything else, so an older request is dropped when the
 * text changes. Errors become toasts. The result is set only from the adapter's
 * OnItemClickListener, after which the activity finishes.
 */
package com.obveren.attendance.activities.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.dialog.createmember.CreateMemberDialog
import app.network.ApiCall
import app.network.Resource
import app.search.listeners.SearchResultClickListener
import app.ui.binding.ActivitySearchBinding
import com.obveren.attendance.R
import com.obveren.attendance.SearchMemberData
import com.obveren.attendance.utils.showToast
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Searches members by name and returns the picked one to the screen that started it for a result,
 * as SearchMemberData JSON in the extra KEY_MEMBER_DATA. The menu opens CreateMemberDialog.
 */
class SearchActivity : AppCompatActivity() {
    lateinit var binding: ActivitySearchBinding
    /**
     * Null until the first non-empty text; cancelling a job that has already finished does
     * nothing.
     */
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        val adapter = SearchResultAdapter(object : SearchResultAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, data: SearchMemberData) {
                // finish right after setResult delivers this result to the starting screen;
                // closing without a pick leaves the default RESULT_CANCELED.
                setResult(RESULT_OK, Intent().putExtra(KEY_MEMBER_DATA, Json.encodeToString(data)))
                finish()
            }
        })
        binding.recyclerView.adapter = adapter
        // Each change of the text replaces the running search with one for the new text.
        binding.searchInput.doAfterTextChanged { text ->
            searchJob?.cancel()
            // Trimming means input of only spaces, such as "  ", counts as empty and clears the
            // list without sending a request.
            val name = text?.toString()?.trim().orEmpty()
            // The cancel above runs first, so clearing the box also stops a pending search from
            // refilling the list afterwards.
            if (name.isEmpty()) {
                adapter.submitList(emptyList())
                return@doAfterTextChanged
            }
            searchJob = lifecycleScope.launch {
                // Only success and the two error kinds are handled, and any other Resource result
                // is ignored; a success whose data list is null shows an empty list.
                when (val result = ApiCall.call("Please check your internet connection and try again!") {
                    ApiCall.service().searchMembersAutocomplete(name, null, "20")
                }) {
                    is Resource.ResourceSuccess -> adapter.submitList(result.data.data.orEmpty())
                    is Resource.ResourceError.ApiResultMessage -> showToast(result.message)
                    is Resource.ResourceError.ApiResultError -> showToast(result.message)
                    else -> {}
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_create_member -> {
            CreateMemberDialog().show(supportFragmentManager, CreateMemberDialog::class.java.simpleName)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    class SearchResultAdapter(val clickListener: OnItemClickListener) :
        ListAdapter<SearchMemberData, SearchResultAdapter.ViewHolder>(DIFF_CALLBACK) {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameText: TextView = itemView.findViewById(R.id.textName)
            val collectionText: TextView = itemView.findViewById(R.id.textCollection)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_member, parent, false)
            // The click listener is attached once, when the holder is created, not on each bind,
            // and it receives this adapter and the new holder.
            return ViewHolder(view).also { view.setOnClickListener(SearchResultClickListener(this, it)) }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = getItem(position)
            holder.nameText.text = data.name
            // Both texts are set on every bind, so a recycled row never keeps the previous
            // member's values.
            holder.collectionText.text = data.collectionName.orEmpty()
        }

        interface OnItemClickListener {
            fun onItemClick(position: Int, data: SearchMemberData)
        }

        companion object {
            private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchMemberData>() {
                // Rows with the same memberId count as one item, so a new result for that member
                // updates its row in place instead of removing it and inserting it again.
                override fun areItemsTheSame(oldItem: SearchMemberData, newItem: SearchMemberData) =
                    oldItem.memberId == newItem.memberId

                // Compares with equals, so any changed field rebinds the row.
                override fun areContentsTheSame(oldItem: SearchMemberData, newItem: SearchMemberData) =
                    oldItem == newItem
            }
        }
    }

    companion object {
        const val KEY_MEMBER_DATA = "com.obveren.attendance.KEY_MEMBER_DATA"
    }
}
