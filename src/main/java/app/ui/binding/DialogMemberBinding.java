/*
 * Holds the member dialog's root and seventeen views that a caller has already found, as final
 * fields. It inflates nothing and searches nothing; it only stores what the public constructor
 * receives. A wrong or null view therefore shows up only when that field is used, not when the
 * binding is built.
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
 * Holds the views of R.layout.dialog_member, as DialogMember looks them up.
 */
public final class DialogMemberBinding {
	public final FrameLayout root;

	public final MaterialButton buttonCreateMember;

	public final MaterialButton buttonDeleteMember;

	public final MaterialButton buttonDone;

	public final MaterialButton buttonEditMember;

	public final RelativeLayout deleteDialogContainer;

	public final MaterialTextView deleteTitle;

	public final RelativeLayout dialogContainer;

	public final TextInputEditText editTextEmail;

	public final TextInputEditText editTextID;

	public final TextInputEditText editTextName;

	public final TextInputEditText editTextPhone;

	public final MaterialCardView inputLayoutEmail;

	public final MaterialCardView inputLayoutID;

	public final MaterialCardView inputLayoutPhone;

	public final MaterialCardView layoutCard;

	public final ProgressBar loading;

	public final MaterialTextView title;

	/**
	 * Arguments of the same type, such as the four MaterialButtons or the four TextInputEditTexts,
	 * are matched to fields only by position. Swapping two of them in the call still compiles, and
	 * nulls are stored as given.
	 */
	public DialogMemberBinding(FrameLayout root, MaterialButton buttonCreateMember,
			MaterialButton buttonDeleteMember, MaterialButton buttonDone, MaterialButton buttonEditMember,
			RelativeLayout deleteDialogContainer, MaterialTextView deleteTitle, RelativeLayout dialogContainer,
			TextInputEditText editTextEmail, TextInputEditText editTextID, TextInputEditText editTextName,
			TextInputEditText editTextPhone, MaterialCardView inputLayoutEmail, MaterialCardView inputLayoutID,
			MaterialCardView inputLayoutPhone, MaterialCardView layoutCard, ProgressBar loading,
			MaterialTextView title) {
		this.root = root;
		this.buttonCreateMember = buttonCreateMember;
		this.buttonDeleteMember = buttonDeleteMember;
		this.buttonDone = buttonDone;
		this.buttonEditMember = buttonEditMember;
		this.deleteDialogContainer = deleteDialogContainer;
		this.deleteTitle = deleteTitle;
		this.dialogContainer = dialogContainer;
		this.editTextEmail = editTextEmail;
		this.editTextID = editTextID;
		this.editTextName = editTextName;
		this.editTextPhone = editTextPhone;
		this.inputLayoutEmail = inputLayoutEmail;
		this.inputLayoutID = inputLayoutID;
		this.inputLayoutPhone = inputLayoutPhone;
		this.layoutCard = layoutCard;
		this.loading = loading;
		this.title = title;
	}
}
