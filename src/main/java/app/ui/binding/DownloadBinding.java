/*
 * Stores the root and eight views passed in by the caller as final fields. Nothing is inflated or
 * looked up here, so each field is exactly the argument in its position, null included.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the views of R.layout.dialog_download, the export dialog; the dialog looks them up.
 */
public final class DownloadBinding {
	public final FrameLayout root;

	public final MaterialTextView MessageText;

	public final MaterialButton buttonBrowse;

	public final MaterialButton buttonCancel;

	public final MaterialButton buttonOpen;

	public final MaterialButton buttonShare;

	public final RelativeLayout dialogContainer;

	public final ProgressBar progressIndicator;

	public final MaterialTextView titleText;

	/**
	 * The four MaterialButtons and the two MaterialTextViews are told apart only by position, so
	 * swapping two of them in the call still compiles.
	 */
	public DownloadBinding(FrameLayout root, MaterialTextView MessageText, MaterialButton buttonBrowse,
			MaterialButton buttonCancel, MaterialButton buttonOpen, MaterialButton buttonShare,
			RelativeLayout dialogContainer, ProgressBar progressIndicator, MaterialTextView titleText) {
		this.root = root;
		this.MessageText = MessageText;
		this.buttonBrowse = buttonBrowse;
		this.buttonCancel = buttonCancel;
		this.buttonOpen = buttonOpen;
		this.buttonShare = buttonShare;
		this.dialogContainer = dialogContainer;
		this.progressIndicator = progressIndicator;
		this.titleText = titleText;
	}
}
