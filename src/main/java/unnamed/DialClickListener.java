/*
 * Handles taps on a vehicle profile screen, with the action chosen by the kind fixed at
 * construction. Kind 0 opens the phone dialer for an associate's mobile number unless the
 * fragment's view model is loading, and shows a short error toast if starting the activity throws.
 * Kind 1 joins the fragment's base URL and the associate's photo path, then navigates to a
 * profile-image request built from that URL and the associate's name.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import app.vehicle.profile.ProfileImageRequestFactory;

import com.obveren.attendance.VehicleAssociateData;
import com.obveren.attendance.fragments.vehicles.profile.VehicleProfileFragment;
import com.obveren.attendance.utils.ExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

/** Click handler for a vehicle associate: kind 0 dials their mobile number, kind 1 navigates with their photo URL and name. */
public final class DialClickListener implements View.OnClickListener {
    /**
     * Held as Object and cast on each click: the fragment must be a VehicleProfileFragment and the
     * data a VehicleAssociateData, or the cast throws ClassCastException.
     */
    public final Object data;
    public final Object fragment;
    public final int kind;

    public DialClickListener(int kind, Object data, Object fragment) {
        this.kind = kind;
        this.data = data;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                VehicleProfileFragment vehicleProfileFragment = (VehicleProfileFragment) this.fragment;
                // While the view model is loading, the tap is dropped with no feedback.
                if (!vehicleProfileFragment.getViewModel().isLoading()) {
                    String phoneNumber = ((VehicleAssociateData) this.data).getMobile();
                    // A null mobile number fails here with an exception before any intent is
                    // built.
                    Intrinsics.checkNotNull(phoneNumber);
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only fills the dialer with the tel: URI; the user still
                        // places the call.
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        vehicleProfileFragment.startActivity(callIntent);
                        return;
                    } catch (Exception e) {
                        ExtensionsKt.showToast(vehicleProfileFragment, "Error: failed to dial number", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                return;
            }
            case 1: {
                VehicleProfileFragment vehicleProfileFragment = (VehicleProfileFragment) this.fragment;
                NavHostFragment.findNavController(vehicleProfileFragment).navigate(ProfileImageRequestFactory.Companion.createRequest(vehicleProfileFragment.getBaseUrl() + ((VehicleAssociateData) this.data).getPhotoUrl(), ((VehicleAssociateData) this.data).getName()));
                return;
            }
        }
        throw null;
    }
}
