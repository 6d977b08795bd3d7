/*
 * Groups the six views of one collection row into final fields; nothing here finds or checks them,
 * so correctness rests on the caller.
 */
package app.ui.binding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds the views of R.layout.item_collection, one row of the collection list; the adapter looks them up.
 */
public final class ItemCollectionBinding {
	public final MaterialCardView root;

	public final TextView itemClassName;

	public final FloatingActionButton itemMenuButton;

	public final ConstraintLayout layoutAttendance;

	public final TextView textInTime;

	public final TextView textOutTime;

	/**
	 * Performs no lookup, cast or null check, and three arguments are TextViews, so their order at
	 * the call site alone decides which field gets which view.
	 */
	public ItemCollectionBinding(MaterialCardView root, TextView itemClassName, FloatingActionButton itemMenuButton,
			ConstraintLayout layoutAttendance, TextView textInTime, TextView textOutTime) {
		this.root = root;
		this.itemClassName = itemClassName;
		this.itemMenuButton = itemMenuButton;
		this.layoutAttendance = layoutAttendance;
		this.textInTime = textInTime;
		this.textOutTime = textOutTime;
	}
}
