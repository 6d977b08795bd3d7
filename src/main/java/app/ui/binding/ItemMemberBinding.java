/*
 * Wraps an already inflated member row: bind looks up its five child views by id once, so an
 * adapter can keep the result and skip repeated searches.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.item_member; a missing view throws when bound.
 */
public final class ItemMemberBinding {
	public final LinearLayout root;

	public final TextView itemStudentName;

	public final TextView itemTextSubtitle;

	public final ImageView itemStudentProfile;

	public final ImageView itemAttendanceProfile;

	public final ImageView itemAttendanceButton;

	private ItemMemberBinding(View root) {
		this.root = (LinearLayout) root;
		itemStudentName = root.requireViewById(R.id.itemStudentName);
		itemTextSubtitle = root.requireViewById(R.id.itemTextSubtitle);
		itemStudentProfile = root.requireViewById(R.id.itemStudentProfile);
		itemAttendanceProfile = root.requireViewById(R.id.itemAttendanceProfile);
		itemAttendanceButton = root.requireViewById(R.id.itemAttendanceButton);
	}

	/**
	 * Takes an existing view rather than inflating one, so it suits rows created elsewhere; the
	 * view must be the row's LinearLayout root or the cast throws.
	 */
	public static ItemMemberBinding bind(View view) {
		return new ItemMemberBinding(view);
	}
}
