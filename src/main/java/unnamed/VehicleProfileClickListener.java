/*
 * Navigates from a VehicleProfileFragment to a profile-image request for the vehicle it shows. The
 * image URL is the fragment's base URL joined with the vehicle's photo path, and the plate number
 * is passed with it. Both values are read from the view model at click time, so they reflect
 * whatever vehicle is loaded then. Kinds 0 and 1 take the same path.
 */
package unnamed;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import app.vehicle.profile.ProfileImageRequestFactory;

import com.obveren.attendance.fragments.vehicles.profile.VehicleProfileFragment;

/** Click handler on the vehicle profile: both kinds navigate with the vehicle's image URL and name. */
public final class VehicleProfileClickListener implements View.OnClickListener {
    /**
     * Must be a VehicleProfileFragment, because it is cast on each click.
     */
    public final Object fragment;
    public final int kind;

    public VehicleProfileClickListener(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                VehicleProfileFragment vehicleProfileFragment = (VehicleProfileFragment) this.fragment;
                // Plain concatenation adds no separator, so the base URL has to end exactly where
                // the photo path begins.
                String imageUrl = vehicleProfileFragment.getBaseUrl() + vehicleProfileFragment.getViewModel().getVehicle().getPhotoUrl();
                String plateNumber = vehicleProfileFragment.getViewModel().getVehicle().getPlateNumber();
                NavHostFragment.findNavController(vehicleProfileFragment).navigate(ProfileImageRequestFactory.Companion.createRequest(imageUrl, plateNumber));
                return;
            }
            case 1: {
                // Identical to kind 0, so either kind produces the same navigation request.
                VehicleProfileFragment vehicleProfileFragment = (VehicleProfileFragment) this.fragment;
                String imageUrl = vehicleProfileFragment.getBaseUrl() + vehicleProfileFragment.getViewModel().getVehicle().getPhotoUrl();
                String plateNumber = vehicleProfileFragment.getViewModel().getVehicle().getPlateNumber();
                NavHostFragment.findNavController(vehicleProfileFragment).navigate(ProfileImageRequestFactory.Companion.createRequest(imageUrl, plateNumber));
                return;
            }
        }
        throw null;
    }
}
