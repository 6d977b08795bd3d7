/*
 * Inflates the viewer dialog layout without a parent and finds its six child views by id.
 * DialogEditViewers passes the root to the alert dialog builder and switches between the form and
 * the spinner while viewers load.
 */
package com.attendance.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.dialog_edit_viewers, the viewer account dialog; a missing view throws when bound.
 */
public final class DialogEditViewersBinding {
	public final FrameLayout root;

	public final MaterialButton buttonSave;

	public final MaterialButton buttonClear;

	public final TextInputEditText editTextViewerId;

	public final TextInputEditText editTextPassword;

	/**
	 * DialogEditViewers hides this container while loading is shown and shows it again after a
	 * successful fetch, so the two fields act as a pair.
	 */
	public final LinearLayout dialogContainer;

	public final ProgressBar loading;

	private DialogEditViewersBinding(View root) {
		this.root = (FrameLayout) root;
		buttonSave = root.requireViewById(R.id.buttonSave);
		buttonClear = root.requireViewById(R.id.buttonClear);
		editTextViewerId = root.requireViewById(R.id.editTextViewerId);
		editTextPassword = root.requireViewById(R.id.editTextPassword);
		dialogContainer = root.requireViewById(R.id.dialogContainer);
		loading = root.requireViewById(R.id.loading);
	}

	/**
	 * No parent is given because the view goes into the dialog through setView, so the root's
	 * layout_ attributes get no parent layout params.
	 */
	public static DialogEditViewersBinding inflate(LayoutInflater inflater) {
		return new DialogEditViewersBinding(inflater.inflate(R.layout.dialog_edit_viewers, null, false));
	}
}
