/*
 * Binds a collection dialog view that is already inflated. The private constructor casts its root
 * and finds the two buttons, both containers, both titles, the name field and the progress bar
 * once. Because both containers and both titles are looked up at bind time, each must exist in the
 * view, whichever part the caller shows.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.dialog_create_collection (create, copy and delete); a missing view throws when bound.
 */
public final class CreateCollectionBinding {
	public final FrameLayout root;

	public final MaterialButton buttonCreateCollection;

	public final MaterialButton buttonDeleteCollection;

	public final LinearLayout dialogContainer;

	public final LinearLayout deleteDialogContainer;

	public final TextView title;

	public final TextView deleteTitle;

	public final TextInputEditText editTextName;

	public final ProgressBar loading;

	/**
	 * root must be a FrameLayout. bind does no inflating, so the view passed in must already hold
	 * all eight ids.
	 */
	private CreateCollectionBinding(View root) {
		this.root = (FrameLayout) root;
		buttonCreateCollection = root.requireViewById(R.id.buttonCreateCollection);
		buttonDeleteCollection = root.requireViewById(R.id.buttonDeleteCollection);
		dialogContainer = root.requireViewById(R.id.dialogContainer);
		deleteDialogContainer = root.requireViewById(R.id.deleteDialogContainer);
		title = root.requireViewById(R.id.title);
		deleteTitle = root.requireViewById(R.id.deleteTitle);
		editTextName = root.requireViewById(R.id.editTextName);
		loading = root.requireViewById(R.id.loading);
	}

	public static CreateCollectionBinding bind(View root) {
		return new CreateCollectionBinding(root);
	}
}
