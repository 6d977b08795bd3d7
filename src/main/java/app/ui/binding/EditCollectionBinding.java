/*
 * Stores the root and six views that the caller has found as final fields. There is no inflation,
 * lookup or null check, so each field holds exactly the argument in its place.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the views of R.layout.dialog_edit_collection, the rename dialog; the dialog looks them up.
 */
public final class EditCollectionBinding {
	public final FrameLayout root;

	public final MaterialButton buttonSave;

	public final RelativeLayout dialogContainer;

	public final TextInputEditText editTextName;

	public final MaterialCardView layoutCard;

	public final ProgressBar loading;

	public final MaterialTextView title;

	/**
	 * No two parameters share a type, but a MaterialCardView is also a FrameLayout. root is
	 * therefore the one slot that a misplaced card can fill without a compile error.
	 */
	public EditCollectionBinding(FrameLayout root, MaterialButton buttonSave, RelativeLayout dialogContainer,
			TextInputEditText editTextName, MaterialCardView layoutCard, ProgressBar loading, MaterialTextView title) {
		this.root = root;
		this.buttonSave = buttonSave;
		this.dialogContainer = dialogContainer;
		this.editTextName = editTextName;
		this.layoutCard = layoutCard;
		this.loading = loading;
		this.title = title;
	}
}
