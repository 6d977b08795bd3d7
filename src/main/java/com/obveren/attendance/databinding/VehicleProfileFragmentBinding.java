/*
 * Inflates the vehicle profile screen and resolves fifteen child views by id in one pass, covering
 * the photo card, the profile name and table, the driver section, the member name input and the
 * attendance button. Each field's declared type is checked when the lookup result is assigned, so
 * a type change in the layout fails here.
 */
package com.obveren.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.vehicle_profile_fragment; a missing view throws when bound.
 */
public final class VehicleProfileFragmentBinding {
	public final LinearLayout root;

	public final MaterialCardView cardStudentProfile;

	public final ImageView imageStudentProfile;

	public final FloatingActionButton fabPhoto;

	public final ProgressBar progressbar;

	public final TextView textProfileName;

	/**
	 * This is a Button, while the visitor screen's buttonVerificationOptions is an ImageButton, so
	 * the two fields cannot be handled as the same type.
	 */
	public final Button buttonVerificationOptions;

	public final LinearLayout driverLayout;

	public final ImageView driverPhoto;

	public final TextView driverName;

	public final FloatingActionButton fabCall;

	/**
	 * This is a TableLayout, while VisitorProfileFragmentBinding types its tableProfile as a
	 * LinearLayout; since TableLayout extends LinearLayout, shared code can treat both as
	 * LinearLayout.
	 */
	public final TableLayout tableProfile;

	public final LinearLayout layoutMember;

	public final EditText editTextMemberName;

	/**
	 * Typed as plain View, so this lookup accepts any view type the layout uses here, but callers
	 * get no widget-specific methods without a cast.
	 */
	public final View layoutPurposeDropdown;

	public final Button buttonAttendance;

	private VehicleProfileFragmentBinding(View root) {
		this.root = (LinearLayout) root;
		cardStudentProfile = root.requireViewById(R.id.cardStudentProfile);
		imageStudentProfile = root.requireViewById(R.id.imageStudentProfile);
		fabPhoto = root.requireViewById(R.id.fabPhoto);
		progressbar = root.requireViewById(R.id.progressbar);
		textProfileName = root.requireViewById(R.id.textProfileName);
		buttonVerificationOptions = root.requireViewById(R.id.buttonVerificationOptions);
		driverLayout = root.requireViewById(R.id.driverLayout);
		driverPhoto = root.requireViewById(R.id.driverPhoto);
		driverName = root.requireViewById(R.id.driverName);
		fabCall = root.requireViewById(R.id.fabCall);
		tableProfile = root.requireViewById(R.id.tableProfile);
		layoutMember = root.requireViewById(R.id.layoutMember);
		editTextMemberName = root.requireViewById(R.id.editTextMemberName);
		layoutPurposeDropdown = root.requireViewById(R.id.layoutPurposeDropdown);
		buttonAttendance = root.requireViewById(R.id.buttonAttendance);
	}

	public static VehicleProfileFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new VehicleProfileFragmentBinding(inflater.inflate(R.layout.vehicle_profile_fragment, parent, attachToParent));
	}
}
