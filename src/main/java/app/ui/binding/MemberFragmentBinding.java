/*
 * Binds the views of R.layout.member_fragment to final fields: two floating action buttons, a
 * loading overlay with its image, a swipe-to-refresh layout, a RecyclerView and a message text.
 * inflate inflates the layout and optionally adds it to the parent. It then checks each required
 * child in a fixed order and builds the binding only when all are found. The first missing child
 * ends the search and is named in the NullPointerException it throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obveren.attendance.R;

public final class MemberFragmentBinding {
	public final FrameLayout rootLayout;

	public final FloatingActionButton fabFace;

	public final FloatingActionButton fabFr;

	public final ImageView imageLoading;

	public final FrameLayout layoutLoading;

	public final RecyclerView recyclerView;

	public final SwipeRefreshLayout swipeLayout;

	public final TextView textMessage;

	public MemberFragmentBinding(FrameLayout rootLayout, FloatingActionButton fabFace,
			FloatingActionButton fabFr, ImageView imageLoading, FrameLayout layoutLoading,
			RecyclerView recyclerView, SwipeRefreshLayout swipeLayout, TextView textMessage) {
		this.rootLayout = rootLayout;
		this.fabFace = fabFace;
		this.fabFr = fabFr;
		this.imageLoading = imageLoading;
		this.layoutLoading = layoutLoading;
		this.recyclerView = recyclerView;
		this.swipeLayout = swipeLayout;
		this.textMessage = textMessage;
	}

	public static MemberFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		// Inflating with attach set to false always returns the layout's own root, which the
		// FrameLayout cast below relies on, while passing parent still lets the root take layout
		// params from it. When attachToParent is true the root is added by hand, so a null parent
		// then throws NullPointerException.
		View root = inflater.inflate(R.layout.member_fragment, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		int missingId;
		// Lookups run in field order, so when several views are missing only the first is
		// reported. For example, with both recyclerView and textMessage absent, the message names
		// recyclerView.
		FloatingActionButton fabFace = root.findViewById(R.id.fabFaceAttendance);
		if (fabFace != null) {
			FloatingActionButton fabFr = root.findViewById(R.id.fabFrAttendance);
			if (fabFr != null) {
				ImageView imageLoading = root.findViewById(R.id.imageLoading);
				if (imageLoading != null) {
					FrameLayout layoutLoading = root.findViewById(R.id.layoutLoading);
					if (layoutLoading != null) {
						RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
						if (recyclerView != null) {
							SwipeRefreshLayout swipeLayout = root.findViewById(R.id.swipeLayout);
							if (swipeLayout != null) {
								TextView textMessage = root.findViewById(R.id.textMessage);
								if (textMessage != null)
									return new MemberFragmentBinding((FrameLayout) root, fabFace, fabFr, imageLoading, layoutLoading, recyclerView, swipeLayout, textMessage);
								missingId = R.id.textMessage;
							} else {
								missingId = R.id.swipeLayout;
							}
						} else {
							missingId = R.id.recyclerView;
						}
					} else {
						missingId = R.id.layoutLoading;
					}
				} else {
					missingId = R.id.imageLoading;
				}
			} else {
				missingId = R.id.fabFrAttendance;
			}
		} else {
			missingId = R.id.fabFaceAttendance;
		}
		// getResourceName yields the full package:type/entry form of the ID, which makes the
		// message point at the exact resource.
		String missingResourceName = root.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: "
				.concat(missingResourceName));
	}
}
