package app.ui.binding;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Exposes seven of the views passed to the constructor. Nothing here checks them for null.
 */
public final class CardFormBinding {
	public final ConstraintLayout rootLayout;

	public final EditText firstInput;

	public final EditText secondInput;

	public final ImageButton closeButton;

	public final MaterialCardView cardView;

	public final ImageView iconView;

	public final TextView statusText;

	/**
	 * firstImage, secondImage, thirdImage, firstLayout, secondLayout and labelText are accepted
	 * but not kept.
	 */
	public CardFormBinding(ConstraintLayout rootLayout, EditText firstInput, EditText secondInput,
			ImageView firstImage, ImageView secondImage, ImageButton closeButton, ImageView thirdImage,
			MaterialCardView cardView, ConstraintLayout firstLayout, ConstraintLayout secondLayout,
			ImageView iconView, MaterialTextView labelText, TextView statusText) {
		this.rootLayout = rootLayout;
		this.firstInput = firstInput;
		this.secondInput = secondInput;
		this.closeButton = closeButton;
		this.cardView = cardView;
		this.iconView = iconView;
		this.statusText = statusText;
	}
}
