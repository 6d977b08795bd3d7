package app.home.state

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

/**
 * Shows the update prompt once an update is downloaded and unregisters itself once it is installed.
 */
class InstallStateListener(private val holder : ActivityHolder):
		InstallStateUpdatedListener {

	override fun onStateUpdate(installState:InstallState) {
		if (installState.installStatus() == InstallStatus.DOWNLOADED) {
			holder.activity.showUpdateSnackbar()

		} else if(installState.installStatus() == InstallStatus.INSTALLED){
			// Unregistering after install stops further callbacks from reaching the activity.
			holder.activity.appUpdateManager.unregisterListener(this)

		} else {
			// Any other status leaves the UI unchanged and is only reported.
			app.log.AppLog.log("InstallStateUpdatedListener: state: ${installState.installStatus()}")
		}
	}
}
