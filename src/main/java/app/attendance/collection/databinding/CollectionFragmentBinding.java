/*
 * Inflates the collection layout and keeps its root and four child views as final fields. The
 * private constructor casts the root and finds each child once, so callers read fields instead of
 * searching the tree.
 */
package app.attendance.collection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.collection_fragment, the collection list; a missing view throws when bound.
 */
public final class CollectionFragmentBinding {
	public final FrameLayout root;

	public final RecyclerView recyclerView;

	public final TextView textMessage;

	public final ImageView imageLoading;

	public final SwipeRefreshLayout swipeLayout;

	/**
	 * root must be a FrameLayout, or the cast throws ClassCastException. The lookups search only
	 * root's subtree.
	 */
	private CollectionFragmentBinding(View root) {
		this.root = (FrameLayout) root;
		recyclerView = root.requireViewById(R.id.recyclerView);
		textMessage = root.requireViewById(R.id.textMessage);
		imageLoading = root.requireViewById(R.id.imageLoading);
		swipeLayout = root.requireViewById(R.id.swipeLayout);
	}

	public static CollectionFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new CollectionFragmentBinding(inflater.inflate(R.layout.collection_fragment, parent, attachToParent));
	}
}
