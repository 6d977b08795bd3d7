/*
 * Binds the sign-up form's views to final fields: inflate inflates the layout and the private
 * constructor looks up each child by ID once, so callers use the fields directly afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.card_form, the sign-up form; a missing view throws when bound.
 */
public final class CardFormBinding {
	public final ConstraintLayout root;

	public final EditText editTextEmail;

	public final EditText editTextPass;

	public final ImageView imagePassEndIcon;

	public final ConstraintLayout layoutButton;

	public final ImageView loading;

	public final MaterialTextView textLogin;

	private CardFormBinding(View root) {
		// The inflated view must be a ConstraintLayout; the cast throws ClassCastException
		// otherwise.
		this.root = (ConstraintLayout) root;
		// Each lookup throws IllegalArgumentException if its ID is absent, so a built binding
		// never holds a missing view.
		editTextEmail = root.requireViewById(R.id.editTextEmail);
		editTextPass = root.requireViewById(R.id.editTextPass);
		imagePassEndIcon = root.requireViewById(R.id.imagePassEndIcon);
		layoutButton = root.requireViewById(R.id.layoutButton);
		loading = root.requireViewById(R.id.loading);
		textLogin = root.requireViewById(R.id.textLogin);
	}

	public static CardFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new CardFormBinding(inflater.inflate(R.layout.card_form, parent, attachToParent));
	}
}
