/*
 * Bundles profile screen views that the caller has already found and keeps thirteen of its
 * twenty-one constructor arguments in final fields. Nothing is looked up, cast or null-checked
 * here, so each field holds whatever object was passed in that position, null included.
 */
package app.ui.binding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the views of R.layout.profile_fragment, which ProfileFragment looks up itself; the views
 * it only requires to exist are not stored.
 */
public final class ProfileFragmentBinding {
	public final ConstraintLayout root;

	public final MaterialButton buttonAttendance;

	public final ImageButton buttonDeletePhoto;

	public final MaterialCardView cardAttendancePhoto;

	public final MaterialCardView cardStudentProfile;

	public final FloatingActionButton fabCall;

	public final FloatingActionButton fabEmail;

	public final FloatingActionButton fabPhoto;

	public final ImageView imageAttendancePhoto;

	public final ImageView imageStudentProfile;

	public final ProgressBar progressbar;

	/**
	 * This tableProfile is a LinearLayout, while VehicleProfileFragmentBinding types its own as a
	 * TableLayout, so code shared between the two screens cannot assume a single type.
	 */
	public final LinearLayout tableProfile;

	public final MaterialTextView textProfileName;

	/**
	 * Several arguments share a type, such as the four FloatingActionButtons and the two
	 * ProgressBars, so swapping neighbours compiles yet binds the wrong view; for example,
	 * progressbar is the fifteenth argument and progressBarAttendancePhoto the fourteenth.
	 */
	public ProfileFragmentBinding(ConstraintLayout root, Barrier barrier2, Barrier barrier5,
			MaterialButton buttonAttendance, ImageButton buttonDeletePhoto, MaterialCardView cardAttendancePhoto,
			MaterialCardView cardStudentProfile, FloatingActionButton fabCall, FloatingActionButton fabDeletePhoto,
			FloatingActionButton fabEmail, FloatingActionButton fabPhoto, ImageView imageAttendancePhoto,
			ImageView imageStudentProfile, ProgressBar progressBarAttendancePhoto, ProgressBar progressbar,
			LinearLayout tableProfile, ScrollView tableProfileParent, MaterialTextView textProfileName,
			Guideline v1Guideline, Guideline v3Guideline, Guideline vcGuideLine) {
		this.root = root;
		this.buttonAttendance = buttonAttendance;
		this.buttonDeletePhoto = buttonDeletePhoto;
		this.cardAttendancePhoto = cardAttendancePhoto;
		this.cardStudentProfile = cardStudentProfile;
		this.fabCall = fabCall;
		this.fabEmail = fabEmail;
		this.fabPhoto = fabPhoto;
		this.imageAttendancePhoto = imageAttendancePhoto;
		this.imageStudentProfile = imageStudentProfile;
		this.progressbar = progressbar;
		this.tableProfile = tableProfile;
		this.textProfileName = textProfileName;
	}
}
