/*
 * Inflates the visitor profile screen and resolves fourteen child views by id, among them the
 * purpose dropdown, the location button and the attendance button. It inflates the layout detached
 * and attaches the root itself, so the binding always receives the layout's own root.
 */
package com.obveren.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.visitor_profile_fragment; a missing view throws when bound.
 */
public final class VisitorProfileFragmentBinding {
	public final LinearLayout root;

	public final CardView cardStudentProfile;

	public final ImageView imageStudentProfile;

	public final TextView textProfileName;

	public final FloatingActionButton fabCall;

	public final FloatingActionButton fabPhoto;

	public final ImageButton buttonVerificationOptions;

	public final LinearLayout tableProfile;

	public final LinearLayout layoutMember;

	public final EditText editTextMemberName;

	public final ImageButton locationButton;

	public final LinearLayout layoutPurposeDropdown;

	/**
	 * An AutoCompleteTextView, so it takes an adapter for its suggestions; layoutPurposeDropdown
	 * is kept as a separate LinearLayout field.
	 */
	public final AutoCompleteTextView purposeDropdown;

	public final Button buttonAttendance;

	public final ProgressBar progressbar;

	private VisitorProfileFragmentBinding(View root) {
		this.root = (LinearLayout) root;
		cardStudentProfile = root.requireViewById(R.id.cardStudentProfile);
		imageStudentProfile = root.requireViewById(R.id.imageStudentProfile);
		textProfileName = root.requireViewById(R.id.textProfileName);
		fabCall = root.requireViewById(R.id.fabCall);
		fabPhoto = root.requireViewById(R.id.fabPhoto);
		buttonVerificationOptions = root.requireViewById(R.id.buttonVerificationOptions);
		tableProfile = root.requireViewById(R.id.tableProfile);
		layoutMember = root.requireViewById(R.id.layoutMember);
		editTextMemberName = root.requireViewById(R.id.editTextMemberName);
		locationButton = root.requireViewById(R.id.locationButton);
		layoutPurposeDropdown = root.requireViewById(R.id.layoutPurposeDropdown);
		purposeDropdown = root.requireViewById(R.id.purposeDropdown);
		buttonAttendance = root.requireViewById(R.id.buttonAttendance);
		progressbar = root.requireViewById(R.id.progressbar);
	}

	public static VisitorProfileFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Passing parent with attach false lets the root take layout params from the parent's
		// type, while the result is still the inflated LinearLayout; with attach true,
		// LayoutInflater would return the parent instead.
		View root = inflater.inflate(R.layout.visitor_profile_fragment, parent, false);
		// parent must be non-null when attachToParent is true, or addView throws
		// NullPointerException; for example inflate(i, null, true) fails here.
		if (attachToParent) parent.addView(root);
		return new VisitorProfileFragmentBinding(root);
	}
}
