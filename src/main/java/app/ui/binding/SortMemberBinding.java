/*
 * Groups the sort dialog's views passed in by the caller, storing each in a final field without
 * any lookup or check.
 */
package app.ui.binding;

import android.widget.RelativeLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the views of R.layout.dialog_sort_member, as DialogSortMember looks them up.
 */
public final class SortMemberBinding {
	public final RelativeLayout root;

	public final MaterialButton buttonID;

	public final MaterialButton buttonName;

	public final RelativeLayout dialogContainer;

	public final MaterialCardView layoutCard;

	public final MaterialTextView title;

	/**
	 * root and dialogContainer are both RelativeLayouts, and buttonID and buttonName are both
	 * MaterialButtons, so swapping either pair at the call site compiles but wires the wrong view.
	 */
	public SortMemberBinding(RelativeLayout root, MaterialButton buttonID, MaterialButton buttonName,
			RelativeLayout dialogContainer, MaterialCardView layoutCard, MaterialTextView title) {
		this.root = root;
		this.buttonID = buttonID;
		this.buttonName = buttonName;
		this.dialogContainer = dialogContainer;
		this.layoutCard = layoutCard;
		this.title = title;
	}
}
