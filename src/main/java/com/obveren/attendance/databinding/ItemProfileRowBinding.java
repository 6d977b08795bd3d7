/*
 * Inflates one detached table row and finds its two text views, leaving the caller to add the row
 * to a container.
 */
package com.obveren.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.item_profile_row, one key and value row of a profile table.
 */
public final class ItemProfileRowBinding {
	public final TableRow root;

	public final TextView textKey;

	public final TextView textValue;

	private ItemProfileRowBinding(View root) {
		this.root = (TableRow) root;
		textKey = root.requireViewById(R.id.textKey);
		textValue = root.requireViewById(R.id.textValue);
	}

	/**
	 * With no parent, the row's own layout_ attributes get no layout params until the caller adds
	 * it to a container.
	 */
	public static ItemProfileRowBinding inflate(LayoutInflater inflater) {
		return new ItemProfileRowBinding(inflater.inflate(R.layout.item_profile_row, null, false));
	}
}
