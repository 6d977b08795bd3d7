/*
 * Inflates the session dialog layout and keeps its root LinearLayout and twelve child views as
 * final fields, each found once in the private constructor. Callers go through inflate, which also
 * decides whether the new view is added to a parent.
 */
package app.attendance.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.dialog_create_session; a missing view throws when bound.
 */
public final class DialogCreateSessionBinding {
	public final LinearLayout root;

	public final TextView textAppMessage;

	public final TextView textAppName;

	public final MaterialButton buttonSession;

	public final EditText editTextDuration;

	public final CheckBox checkbox;

	public final FrameLayout layoutFrame;

	public final TextView textSessionMessage;

	public final TextView textCodeView;

	public final TextView textTimer;

	public final TextView textDuration;

	public final TextView textEnd;

	public final ProgressBar loading;

	/**
	 * root must be a LinearLayout, or the cast throws ClassCastException.
	 */
	private DialogCreateSessionBinding(View root) {
		this.root = (LinearLayout) root;
		textAppMessage = root.requireViewById(R.id.textAppMessage);
		textAppName = root.requireViewById(R.id.textAppName);
		buttonSession = root.requireViewById(R.id.buttonSession);
		editTextDuration = root.requireViewById(R.id.editTextDuration);
		checkbox = root.requireViewById(R.id.checkbox);
		layoutFrame = root.requireViewById(R.id.layoutFrame);
		textSessionMessage = root.requireViewById(R.id.textSessionMessage);
		textCodeView = root.requireViewById(R.id.textCodeView);
		textTimer = root.requireViewById(R.id.textTimer);
		textDuration = root.requireViewById(R.id.textDuration);
		textEnd = root.requireViewById(R.id.textEnd);
		loading = root.requireViewById(R.id.loading);
	}

	/**
	 * The layout is always inflated unattached, so the returned view is the layout's own root; a
	 * non-null parent only supplies layout params for it. The view is then added to parent by hand
	 * when attachToParent is set, and that step needs parent to be non-null.
	 */
	public static DialogCreateSessionBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		View root = inflater.inflate(R.layout.dialog_create_session, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return new DialogCreateSessionBinding(root);
	}
}
