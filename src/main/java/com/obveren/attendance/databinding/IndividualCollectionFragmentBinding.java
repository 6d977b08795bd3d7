/*
 * Inflates the single collection screen and resolves four child views by id, giving the fragment
 * direct fields for its RecyclerView, the SwipeRefreshLayout, a loading image and a message text.
 */
package com.obveren.attendance.databinding;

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
 * Holds the views of R.layout.individual_collection_fragment; a missing view throws when bound.
 */
public final class IndividualCollectionFragmentBinding {
	public final FrameLayout root;

	public final RecyclerView recyclerView;

	public final ImageView imageLoading;

	public final SwipeRefreshLayout swipeLayout;

	public final TextView textMessage;

	private IndividualCollectionFragmentBinding(View root) {
		// A root that is not a FrameLayout, or any of the four ids missing from the layout, makes
		// construction throw, so a broken layout fails at inflate time rather than on first use.
		this.root = (FrameLayout) root;
		recyclerView = root.requireViewById(R.id.recyclerView);
		imageLoading = root.requireViewById(R.id.imageLoading);
		swipeLayout = root.requireViewById(R.id.swipeLayout);
		textMessage = root.requireViewById(R.id.textMessage);
	}

	public static IndividualCollectionFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new IndividualCollectionFragmentBinding(
				inflater.inflate(R.layout.individual_collection_fragment, parent, attachToParent));
	}
}
