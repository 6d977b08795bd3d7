/*
 * Inflates the vehicle list screen and resolves five child views by id: the swipe-refresh wrapper,
 * the list, a message text and two floating action buttons.
 */
package com.obveren.attendance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obveren.attendance.R;

/**
 * Holds the views of R.layout.vehicle_list_fragment; a missing view throws when bound.
 */
public final class VehicleListFragmentBinding {
	public final FrameLayout root;

	public final SwipeRefreshLayout swipeLayout;

	public final RecyclerView recyclerView;

	public final TextView textMessage;

	public final FloatingActionButton fabAddVehicle;

	/**
	 * fabAddVehicle and fabCctv are both FloatingActionButtons, so a swapped id would still bind
	 * and cast without error; only the id decides which field gets which button.
	 */
	public final FloatingActionButton fabCctv;

	private VehicleListFragmentBinding(View root) {
		// Throws ClassCastException here if the layout's root is not a FrameLayout.
		this.root = (FrameLayout) root;
		swipeLayout = root.requireViewById(R.id.swipeLayout);
		recyclerView = root.requireViewById(R.id.recyclerView);
		textMessage = root.requireViewById(R.id.textMessage);
		fabAddVehicle = root.requireViewById(R.id.fabAddVehicle);
		fabCctv = root.requireViewById(R.id.fabCctv);
	}

	public static VehicleListFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new VehicleListFragmentBinding(inflater.inflate(R.layout.vehicle_list_fragment, parent, attachToParent));
	}
}
