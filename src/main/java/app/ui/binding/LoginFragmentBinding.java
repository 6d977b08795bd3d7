/*
 * Inflates the login layout and resolves eight child views by id in one pass, among them the three
 * EditText inputs, so the fragment touches fields only and never searches the tree.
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

import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.login_fragment; a missing view throws when bound.
 */
public final class LoginFragmentBinding {
	public final LinearLayout root;

	public final FrameLayout layoutButton;

	public final ImageView loading;

	public final TextView textLogin;

	public final ImageView imagePassEndIcon;

	public final EditText editTextEmail;

	public final EditText editTextPass;

	public final EditText editTextUrl;

	public final ImageView imageUrl;

	private LoginFragmentBinding(View root) {
		// Each requireViewById result is cast to the declared field type, so a layout view of
		// another type throws ClassCastException here rather than on first use.
		this.root = (LinearLayout) root;
		layoutButton = root.requireViewById(R.id.layoutButton);
		loading = root.requireViewById(R.id.loading);
		textLogin = root.requireViewById(R.id.textLogin);
		imagePassEndIcon = root.requireViewById(R.id.imagePassEndIcon);
		editTextEmail = root.requireViewById(R.id.editTextEmail);
		editTextPass = root.requireViewById(R.id.editTextPass);
		editTextUrl = root.requireViewById(R.id.editTextUrl);
		imageUrl = root.requireViewById(R.id.imageUrl);
	}

	/**
	 * With attachToParent false, a non-null parent still supplies layout params for the root's
	 * layout_ attributes.
	 */
	public static LoginFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new LoginFragmentBinding(inflater.inflate(R.layout.login_fragment, parent, attachToParent));
	}
}
