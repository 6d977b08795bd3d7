package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Exposes ten of the views given to the constructor. No argument is checked for null.
 */
public final class AttendanceFormBinding {
	public final ConstraintLayout rootLayout;

	public final MaterialCardView cardTop;

	public final EditText inputFirst;

	public final EditText inputSecond;

	public final FloatingActionButton fab;

	public final ImageView imageView;

	public final MaterialCardView cardBottom;

	public final ImageView iconView;

	public final TextView messageText;

	public final View divider;

	/**
	 * The extra images, the two inner layouts, progressBar and the three guidelines are accepted
	 * but not stored, so callers cannot reach them through this binding.
	 */
	public AttendanceFormBinding(ConstraintLayout rootLayout, MaterialCardView cardTop, EditText inputFirst,
			EditText inputSecond, FloatingActionButton fab, ImageView firstImage, ImageView secondImage,
			ImageView imageView, MaterialCardView cardBottom, ConstraintLayout firstLayout,
			ConstraintLayout secondLayout, ImageView iconView, ProgressBar progressBar, TextView messageText,
			Guideline firstGuideline, Guideline secondGuideline, Guideline thirdGuideline, View divider) {
		this.rootLayout = rootLayout;
		this.cardTop = cardTop;
		this.inputFirst = inputFirst;
		this.inputSecond = inputSecond;
		this.fab = fab;
		this.imageView = imageView;
		this.cardBottom = cardBottom;
		this.iconView = iconView;
		this.messageText = messageText;
		this.divider = divider;
	}
}
