/*
 * Inflates the home layout with no parent and keeps its toolbar, search layout and text field as
 * final fields. The private constructor finds each of them once, and inflate is the only way to
 * build one.
 */
package app.attendance.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.activity_home; a missing view throws when bound.
 */
public final class ActivityHomeBinding {
	public final LinearLayout root;

	public final Toolbar toolbar;

	public final LinearLayout searchLayout;

	public final EditText editText;

	/**
	 * root must be a LinearLayout, or the cast throws ClassCastException.
	 */
	private ActivityHomeBinding(View root) {
		this.root = (LinearLayout) root;
		toolbar = root.requireViewById(R.id.toolbar);
		searchLayout = root.requireViewById(R.id.searchLayout);
		editText = root.requireViewById(R.id.editText);
	}

	public static ActivityHomeBinding inflate(LayoutInflater inflater) {
		return new ActivityHomeBinding(inflater.inflate(R.layout.activity_home, null, false));
	}
}
