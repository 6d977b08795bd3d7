/*
 * Inflates the fullscreen layout and keeps its root and its one image view, found once by id, so
 * callers read fields instead of searching the tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.fullscreen_fragment; a missing view throws when bound.
 */
public final class FullscreenFragmentBinding {
	public final FrameLayout root;

	public final ImageView imageView;

	private FullscreenFragmentBinding(View root) {
		// Throws ClassCastException here if the layout's root is not a FrameLayout.
		this.root = (FrameLayout) root;
		imageView = root.requireViewById(R.id.imageView);
	}

	public static FullscreenFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new FullscreenFragmentBinding(inflater.inflate(R.layout.fullscreen_fragment, parent, attachToParent));
	}
}
