/*
 * Inflates the search layout with no parent and keeps its toolbar, search input and result list as
 * final fields, each found once by the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.activity_search; a missing view throws when bound.
 */
public final class ActivitySearchBinding {
	public final LinearLayout root;

	public final Toolbar toolbar;

	public final EditText searchInput;

	public final RecyclerView recyclerView;

	/**
	 * root must be a LinearLayout, or the cast throws ClassCastException before the lookups run.
	 */
	private ActivitySearchBinding(View root) {
		this.root = (LinearLayout) root;
		toolbar = root.requireViewById(R.id.toolbar);
		searchInput = root.requireViewById(R.id.searchInput);
		recyclerView = root.requireViewById(R.id.recyclerView);
	}

	public static ActivitySearchBinding inflate(LayoutInflater inflater) {
		return new ActivitySearchBinding(inflater.inflate(R.layout.activity_search, null, false));
	}
}
