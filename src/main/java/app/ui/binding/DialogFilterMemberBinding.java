/*
 * Inflates the member filter dialog with no parent and keeps its three filter buttons and its
 * container as final fields, found once by the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.dialog_filter_member; a missing view throws when bound.
 */
public final class DialogFilterMemberBinding {
	public final FrameLayout root;

	public final MaterialButton buttonFilterNone;

	public final MaterialButton buttonFilterAbsent;

	public final MaterialButton buttonFilterPresent;

	public final LinearLayout dialogContainer;

	/**
	 * root must be a FrameLayout, or the cast throws ClassCastException.
	 */
	private DialogFilterMemberBinding(View root) {
		this.root = (FrameLayout) root;
		buttonFilterNone = root.requireViewById(R.id.buttonFilterNone);
		buttonFilterAbsent = root.requireViewById(R.id.buttonFilterAbsent);
		buttonFilterPresent = root.requireViewById(R.id.buttonFilterPresent);
		dialogContainer = root.requireViewById(R.id.dialogContainer);
	}

	/**
	 * The parent is null, so the root's layout_ attributes from the XML are not applied.
	 */
	public static DialogFilterMemberBinding inflate(LayoutInflater inflater) {
		return new DialogFilterMemberBinding(inflater.inflate(R.layout.dialog_filter_member, null, false));
	}
}
