/*
 * Inflates the login layout and keeps its root LinearLayout and thirteen child views as final
 * fields: text fields, a toggle group, button frames, labels, a help button and two loading
 * images. inflate builds the tree with no parent and passes its root to the private constructor,
 * which looks up each view once so that callers read fields instead.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.activity_login; a missing view throws when bound.
 */
public final class ActivityLoginBinding {
	public final LinearLayout root;

	public final EditText editTextEmail;

	public final EditText editTextPass;

	public final EditText editTextUrl;

	public final MaterialButtonToggleGroup layoutToggle;

	public final FrameLayout layoutButton;

	public final FrameLayout layoutPasswordButton;

	public final ImageView imagePassEndIcon;

	public final TextView textLoginMessage;

	public final TextView textLogin;

	public final TextView textGetPasscode;

	public final FloatingActionButton fabHelpButton;

	/**
	 * Both loading indicators here are plain ImageViews, not ProgressBars, so anything shown on
	 * them is set by the caller.
	 */
	public final ImageView loading;

	public final ImageView loadingPasscode;

	/**
	 * root must be a LinearLayout. The cast throws otherwise, before any lookup runs.
	 */
	private ActivityLoginBinding(View root) {
		this.root = (LinearLayout) root;
		editTextEmail = root.requireViewById(R.id.editTextEmail);
		editTextPass = root.requireViewById(R.id.editTextPass);
		editTextUrl = root.requireViewById(R.id.editTextUrl);
		layoutToggle = root.requireViewById(R.id.layoutToggle);
		layoutButton = root.requireViewById(R.id.layoutButton);
		layoutPasswordButton = root.requireViewById(R.id.layoutPasswordButton);
		imagePassEndIcon = root.requireViewById(R.id.imagePassEndIcon);
		textLoginMessage = root.requireViewById(R.id.textLoginMessage);
		textLogin = root.requireViewById(R.id.textLogin);
		textGetPasscode = root.requireViewById(R.id.textGetPasscode);
		fabHelpButton = root.requireViewById(R.id.fabHelpButton);
		loading = root.requireViewById(R.id.loading);
		loadingPasscode = root.requireViewById(R.id.loadingPasscode);
	}

	/**
	 * With a null parent, the root's layout_ attributes from the XML are not applied.
	 */
	public static ActivityLoginBinding inflate(LayoutInflater inflater) {
		return new ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false));
	}
}
