/*
 * Binds the views of the vehicle enroll and edit form layout to final fields in one pass. inflate
 * is the only way in: it inflates the layout and hands the result to the private constructor. The
 * constructor looks up each child by ID once and stores it, so callers read views straight from
 * the fields after a single call.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.attendance_form, the vehicle enroll and edit form; a missing view
 * throws when bound.
 */
public final class AttendanceFormBinding {
	public final LinearLayout root;

	public final MaterialCardView cardStudentProfile;

	public final ImageView imageStudentProfile;

	public final FloatingActionButton fabPhoto;

	public final EditText editTextPlate;

	public final EditText editTextDriver;

	public final View viewClickWrapper;

	public final FrameLayout layoutButton;

	public final TextView textEnroll;

	public final ImageView loading;

	private AttendanceFormBinding(View root) {
		// The view handed in must be a LinearLayout, otherwise this cast throws ClassCastException
		// before any lookup runs.
		this.root = (LinearLayout) root;
		// requireViewById throws IllegalArgumentException at the first ID it cannot find, so a
		// binding is either complete or never built.
		cardStudentProfile = root.requireViewById(R.id.cardStudentProfile);
		imageStudentProfile = root.requireViewById(R.id.imageStudentProfile);
		fabPhoto = root.requireViewById(R.id.fabPhoto);
		editTextPlate = root.requireViewById(R.id.editTextPlate);
		editTextDriver = root.requireViewById(R.id.editTextDriver);
		viewClickWrapper = root.requireViewById(R.id.viewClickWrapper);
		layoutButton = root.requireViewById(R.id.layoutButton);
		textEnroll = root.requireViewById(R.id.textEnroll);
		loading = root.requireViewById(R.id.loading);
	}

	public static AttendanceFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new AttendanceFormBinding(inflater.inflate(R.layout.attendance_form, parent, attachToParent));
	}
}
