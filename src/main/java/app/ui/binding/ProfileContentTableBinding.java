/*
 * Binds one row of R.layout.profile_content_table, a key text, a value text and a button, to final
 * fields. inflate checks every required child, including three guidelines that the constructor
 * accepts but does not keep. It throws a NullPointerException naming the first missing one. Only
 * the root, the button and the two texts are exposed to callers.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.obveren.attendance.R;

public final class ProfileContentTableBinding {
	public final MaterialButton button;

	public final ConstraintLayout root;

	public final TextView textKey;

	public final TextView textValue;

	public ProfileContentTableBinding(ConstraintLayout rootLayout, MaterialButton actionButton,
			Guideline guideline2, Guideline guideline3, Guideline guideline4, TextView keyText, TextView valueText) {
		this.button = actionButton;
		this.root = rootLayout;
		this.textKey = keyText;
		this.textValue = valueText;
	}

	public static ProfileContentTableBinding inflate(LayoutInflater inflater) {
		int missingId;
		// With no parent, no layout params are built from the root's layout attributes. The caller
		// must add root to a container itself and supply params there.
		View root = inflater.inflate(R.layout.profile_content_table, null, false);
		MaterialButton actionButton = (MaterialButton) root.findViewById(R.id.button);
		if (actionButton != null) {
			// The guidelines are looked up only so that a layout lacking one fails here; the
			// constructor drops their references.
			Guideline guideline2 = (Guideline) root.findViewById(R.id.guideline2);
			if (guideline2 != null) {
				Guideline guideline3 = (Guideline) root.findViewById(R.id.guideline3);
				if (guideline3 != null) {
					Guideline guideline4 = (Guideline) root.findViewById(R.id.guideline4);
					if (guideline4 != null) {
						TextView keyText = (TextView) root.findViewById(R.id.textKey);
						if (keyText != null) {
							TextView valueText = (TextView) root.findViewById(R.id.textValue);
							if (valueText != null)
								return new ProfileContentTableBinding((ConstraintLayout) root, actionButton, guideline2, guideline3, guideline4, keyText, valueText);
							missingId = R.id.textValue;
						} else {
							missingId = R.id.textKey;
						}
					} else {
						missingId = R.id.guideline4;
					}
				} else {
					missingId = R.id.guideline3;
				}
			} else {
				missingId = R.id.guideline2;
			}
		} else {
			missingId = R.id.button;
		}
		// The message carries the full package:type/entry name of the first ID that was not found.
		String missingResourceName = root.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: "
				.concat(missingResourceName));
	}
}
