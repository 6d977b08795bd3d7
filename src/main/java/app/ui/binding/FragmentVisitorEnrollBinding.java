/*
 * Wraps a visitor enrollment view that is already inflated. bind hands it to the private
 * constructor, which casts it and finds its seven child views once, so callers read fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.visitor_enroll_fragment; a missing view throws when bound.
 */
public final class FragmentVisitorEnrollBinding {
	public final LinearLayout root;

	public final ImageView imageStudentProfile;

	public final FloatingActionButton fabPhoto;

	public final EditText editTextName;

	public final EditText editTextPhone;

	public final FrameLayout layoutButton;

	public final TextView textEnroll;

	public final ImageView loading;

	/**
	 * view must be a LinearLayout whose subtree holds all seven ids, or the cast or a lookup
	 * throws. bind does no inflating of its own.
	 */
	private FragmentVisitorEnrollBinding(View root) {
		this.root = (LinearLayout) root;
		imageStudentProfile = root.requireViewById(R.id.imageStudentProfile);
		fabPhoto = root.requireViewById(R.id.fabPhoto);
		editTextName = root.requireViewById(R.id.editTextName);
		editTextPhone = root.requireViewById(R.id.editTextPhone);
		layoutButton = root.requireViewById(R.id.layoutButton);
		textEnroll = root.requireViewById(R.id.textEnroll);
		loading = root.requireViewById(R.id.loading);
	}

	public static FragmentVisitorEnrollBinding bind(View view) {
		return new FragmentVisitorEnrollBinding(view);
	}
}
