/*
 * Wraps a view that is already inflated. The private constructor finds the two floating buttons,
 * the loading overlay and image, the list, the refresh layout and the message once, so callers use
 * fields. bind does no inflating of its own.
 */
package app.attendance.core.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.visitor_listing_fragment; a missing view throws when bound.
 */
public final class VisitorListingFragmentBinding {
	public final FrameLayout root;

	public final FloatingActionButton fabFaceAttendance;

	public final FloatingActionButton fabMemberSearch;

	public final FrameLayout layoutLoading;

	public final ImageView imageLoading;

	public final RecyclerView recyclerView;

	public final SwipeRefreshLayout swipeLayout;

	public final TextView textMessage;

	/**
	 * view must be a FrameLayout whose subtree holds all seven ids, since it is cast and only its
	 * descendants are searched. Otherwise the cast or a lookup throws.
	 */
	private VisitorListingFragmentBinding(View root) {
		this.root = (FrameLayout) root;
		fabFaceAttendance = root.requireViewById(R.id.fabFaceAttendance);
		fabMemberSearch = root.requireViewById(R.id.fabMemberSearch);
		layoutLoading = root.requireViewById(R.id.layoutLoading);
		imageLoading = root.requireViewById(R.id.imageLoading);
		recyclerView = root.requireViewById(R.id.recyclerView);
		swipeLayout = root.requireViewById(R.id.swipeLayout);
		textMessage = root.requireViewById(R.id.textMessage);
	}

	public static VisitorListingFragmentBinding bind(View view) {
		return new VisitorListingFragmentBinding(view);
	}
}
