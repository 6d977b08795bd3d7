/*
 * Builds the create-member dialog's view tree and keeps its root and each of its nine child views
 * as a final field. inflate is the only way to get one: it inflates the layout detached and hands
 * the root to the private constructor, which finds each view once.
 */
package app.attendance.collection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.dialog_create_member; a missing view throws when bound.
 */
public final class DialogCreateMemberBinding {
	public final FrameLayout root;

	public final ProgressBar loading;

	public final LinearLayout dialogContainer;

	public final FrameLayout imageViewLayout;

	public final ImageView imageViewProfile;

	public final EditText editTextMemberName;

	public final EditText editTextMemberPhone;

	public final EditText editTextMemberEmail;

	public final AutoCompleteTextView autoCompleteCollectionName;

	public final Button buttonSave;

	/**
	 * The layout's root must be a FrameLayout, or the cast throws ClassCastException before any
	 * lookup runs.
	 */
	private DialogCreateMemberBinding(View root) {
		this.root = (FrameLayout) root;
		loading = root.requireViewById(R.id.loading);
		dialogContainer = root.requireViewById(R.id.dialogContainer);
		imageViewLayout = root.requireViewById(R.id.imageViewLayout);
		imageViewProfile = root.requireViewById(R.id.imageViewProfile);
		editTextMemberName = root.requireViewById(R.id.editTextMemberName);
		editTextMemberPhone = root.requireViewById(R.id.editTextMemberPhone);
		editTextMemberEmail = root.requireViewById(R.id.editTextMemberEmail);
		autoCompleteCollectionName = root.requireViewById(R.id.autoCompleteCollectionName);
		buttonSave = root.requireViewById(R.id.buttonSave);
	}

	/**
	 * The layout is inflated with a null parent and left unattached. The root's layout_ attributes
	 * from the XML are therefore not applied, and the caller must place the view in a container
	 * itself.
	 */
	public static DialogCreateMemberBinding inflate(LayoutInflater inflater) {
		return new DialogCreateMemberBinding(inflater.inflate(R.layout.dialog_create_member, null, false));
	}
}
