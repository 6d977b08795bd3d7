/*
 * Inflates the phone search layout with no parent and binds its root, phone field and search
 * button once, in the constructor, for callers to use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.dialog_phone_search; a missing view throws when bound.
 */
public final class DialogPhoneSearchBinding {
	public final LinearLayout root;

	public final EditText editTextPhone;

	public final Button buttonPhoneSearch;

	private DialogPhoneSearchBinding(View root) {
		// The cast requires the layout's root to be a LinearLayout; another root type throws
		// ClassCastException.
		this.root = (LinearLayout) root;
		editTextPhone = root.requireViewById(R.id.editTextPhone);
		buttonPhoneSearch = root.requireViewById(R.id.buttonPhoneSearch);
	}

	public static DialogPhoneSearchBinding inflate(LayoutInflater inflater) {
		return new DialogPhoneSearchBinding(inflater.inflate(R.layout.dialog_phone_search, null, false));
	}
}
