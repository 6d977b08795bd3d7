/*
 * Hosts the home screen. onCreate builds the view binding, toolbar and navigation, loads the view
 * model's configuration, asks for review info and, when the config allows, starts a Play in-app
 * update. onResume checks update info again, so a finished flexible download gets a restart
 * snackbar and an interrupted immediate update resumes. A back press first leaves the view model's
 * Active state, and exits from the collection screen only on a second press within two seconds.
 * The search bar swaps places with the toolbar, and one text watcher sends typed text into the
 * Active state.
 */
package com.obveren.attendance.activities.home

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController

import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.obveren.attendance.R

import app.attendance.ui.binding.ActivityHomeBinding
import app.home.state.ActivityHolder
import app.home.state.HomeActivityViewModel
import app.home.state.HomeState
import app.home.state.InstallStateListener
import app.home.state.ReviewRequestListener
import app.log.AppLog

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Back and up navigation are blocked while vmActivity.hasDate is false. In-app updates run only
 * when the collection config has autoUpdate set to true.
 */
class HomeActivity : AppCompatActivity(), ActivityHolder {

    /**
     * The ActivityHolder contract is met by returning this same instance.
     */
    override val activity get() = this

    private lateinit var binding: ActivityHomeBinding
    private lateinit var navController: NavController
    private lateinit var vmActivity: HomeActivityViewModel
    private lateinit var manager: ReviewManager
    /**
     * Stays null until assigned from outside this class, and requestReview does nothing while it
     * is null.
     */
    var reviewInfo: ReviewInfo? = null
    /**
     * Created on first use; onDestroy also reads it, so it can be created there only to unregister
     * the listener.
     */
    val appUpdateManager by lazy { AppUpdateManagerFactory.create(this) }
    /**
     * Registered only when a flexible update is chosen in onCreate, and unregistered in onDestroy.
     */
    private val updateListener by lazy { InstallStateListener(this) }
    private var searchWatcherAdded = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The cases are checked in order, so the Active state is cleared even while hasDate is false.
     * With no date and the Idle state, the press is ignored.
     */
    override fun onBackPressed() {
        when {

            vmActivity.state.value is HomeState.Active -> {

                vmActivity.setState(HomeState.Idle)
            }

            !vmActivity.hasDate -> {

            }

            navController.currentDestination?.id == R.id.collectionFragment -> {

                // Example: a press at 10,000 ms sets the time, and a press at 11,500 ms gives
                // 12,000 > 11,500, so the app exits. A press at 12,500 ms instead shows the toast
                // again and resets the time. Because the time starts at 0, the first press always
                // shows the toast.
                if (lastBackPressTime + 2000 > System.currentTimeMillis()) {

                    finishAffinity()
                } else {

                    Toast.makeText(
                        this,
                        "Tap back again in order to exit",
                        Toast.LENGTH_SHORT
                    ).show()

                    lastBackPressTime = System.currentTimeMillis()
                }
            }

            else -> super.onBackPressed()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        Firebase.analytics

        manager = ReviewManagerFactory.create(this)

        // The result goes to ReviewRequestListener; requestReview can launch a review only after
        // reviewInfo is non-null.
        manager.requestReviewFlow().addOnCompleteListener(ReviewRequestListener(this))

        binding = ActivityHomeBinding.inflate(layoutInflater)

        MobileAds.initialize(this, NoOpInitializationListener)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        vmActivity =
            ViewModelProvider(this)[HomeActivityViewModel::class.java].apply {

                // Title-cases only the first character of the query, so "math" becomes "Math", and
                // an empty query stays empty.
                query.observe(this@HomeActivity, { supportActionBar?.title = it.replaceFirstChar(Char::titlecase) })
            }

        // load settings
        vmActivity.loadConfigurations()

        // navigation
        navController = findNavController(R.id.homeNavHost)

        // configure navigation
        val appBarConfiguration = AppBarConfiguration(
            setOf(R.id.collectionFragment, R.id.individualCollection),
            fallbackOnNavigateUpListener = ReturnFalse
        )

        // Both listed destinations count as top level, so they show no up arrow. ReturnFalse makes
        // the fallback report that up was not handled when the nav controller cannot go up.
        setupActionBarWithNavController(navController, appBarConfiguration)

        val mRemoteConfigModel = vmActivity.getCollectionConfig()

        mRemoteConfigModel?.let { collectionConfigData ->

            val isToCheckForUpdate = collectionConfigData.autoUpdate

            // autoUpdate is nullable, so a null value counts as false, the same as a null config
            // one line above.
            if (isToCheckForUpdate == true) {

                appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->

                    AppLog.log("state " + (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE).toString())

                    try {

                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {

                            // IMMEDIATE takes priority over FLEXIBLE. If neither type is allowed,
                            // the result is null and no update flow starts.
                            val updateType: Int? = when {

                                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> {
                                    AppLog.log("AppUpdateType.IMMEDIATE\n")

                                    AppUpdateType.IMMEDIATE
                                }

                                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                                    AppLog.log("AppUpdateType.FLEXIBLE\n")

                                    // Registered before the flow starts, so the progress of the
                                    // flexible download is reported to InstallStateListener.
                                    appUpdateManager.registerListener(updateListener)

                                    AppUpdateType.FLEXIBLE
                                }

                                else -> null
                            }

                            updateType?.let {

                                // The flow is started with APP_UPDATE_REQUEST_CODE, so its result
                                // comes back through onActivityResult.
                                appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    it,
                                    this,
                                    APP_UPDATE_REQUEST_CODE
                                )
                            }
                        }

                    } catch (ex: IntentSender.SendIntentException) {

                        // A failure to send the update intent is printed to the stack trace, not
                        // logged through AppLog.
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * This runs on every resume, including the one that follows onCreate, so update info is
     * requested twice at startup.
     */
    override fun onResume() {
        super.onResume()

        val mRemoteConfigModel = vmActivity.getCollectionConfig()

        mRemoteConfigModel?.let { collectionConfigData ->

            val isToCheckForUpdate = collectionConfigData.autoUpdate

            if (isToCheckForUpdate == true) {

                appUpdateManager.appUpdateInfo
                    .addOnSuccessListener(this::onAppUpdateListener)
            }
        }

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flexible update's listener holds this activity; it is registered again at creation.
        appUpdateManager.unregisterListener(updateListener)
    }

    /**
     * With no date, this returns false without navigating. Otherwise the nav controller goes up,
     * and the activity's default handling is used only if that fails.
     */
    override fun onSupportNavigateUp(): Boolean {

        return vmActivity.hasDate &&
                (
                        navController.navigateUp()
                                || super.onSupportNavigateUp()
                        )
    }

    /**
     * The two checks are independent. A downloaded flexible update shows the restart prompt, and
     * an immediate update already started by the app is resumed in IMMEDIATE mode.
     */
    private fun onAppUpdateListener(appUpdateInfo: AppUpdateInfo) {

        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {

            showUpdateSnackbar()
        }

        try {

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    APP_UPDATE_REQUEST_CODE
                )
            }

        } catch (ex: IntentSender.SendIntentException) {

            ex.printStackTrace()
        }
    }

    fun showUpdateSnackbar() {

        val config = vmActivity.getCollectionConfig()
        // No prompt is shown without a config whose autoUpdate is true, even if a download
        // finished.
        if (config == null || config.autoUpdate != true) {

            return
        }

        val view: View = binding.root

        // LENGTH_INDEFINITE keeps the prompt on screen until the user taps the action or it is
        // dismissed.
        val snackBar = Snackbar.make(
            view,
            "An update has just been downloaded.",
            Snackbar.LENGTH_INDEFINITE
        ).apply {

            val listener: View.OnClickListener = View.OnClickListener {

                // Installs the downloaded flexible update, which restarts the app.
                appUpdateManager.completeUpdate()
            }

            val actionText: CharSequence? = "RESTART"

            // Set up the action
            setAction(actionText, listener)

            ((this.view as ViewGroup).getChildAt(0) as SnackbarContentLayout)
                .actionView
                .setTextColor(Color.GREEN)
        }

        snackBar.show()
    }

    /**
     * The search layout and the toolbar are shown in turn; hiding the search also clears its text.
     */
    fun showSearch(visible: Boolean) {

        binding.toolbar
            .visibility = if (visible) View.GONE else View.VISIBLE

        binding.searchLayout
            .visibility = if (visible) View.VISIBLE else View.GONE

        when {
            visible ->

                binding.editText.apply {
                    requestFocus()

                    // Launched in lifecycleScope, so the delayed keyboard request is dropped if
                    // the activity is destroyed first.
                    lifecycleScope.launch {

                        // short delay before showing the keyboard
                        delay(100)

                        val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                        inputManager.showSoftInput(
                            binding.editText,
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    }
                }

            else -> binding.editText.setText(null)

        }.run {

            // One watcher serves every later open and close of the search bar.
            if (searchWatcherAdded) return else searchWatcherAdded = true
            binding.editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {}
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Typing changes the state only while it is Active, by replacing it with a new
                    // Active that holds the text. Typing in any other state is ignored, and a null
                    // text becomes the string "null".
                    when (vmActivity.state.value) {

                        is HomeState.Active -> vmActivity.setState(HomeState.Active(text.toString()))
                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * Does nothing until reviewInfo is set. Failures are logged by ExceptionLogger, and every
     * completion also reaches ReviewSuccessListener.
     */
    fun requestReview() {

        reviewInfo?.let {

            manager.launchReviewFlow(this, it)
                .addOnFailureListener(ExceptionLogger)
                .addOnCompleteListener(ReviewSuccessListener)
        }
    }

    companion object {

        private const val APP_UPDATE_REQUEST_CODE = 5556

        /**
         * Kept in the companion, so one timestamp is shared by every HomeActivity instance for the
         * life of the process.
         */
        private var lastBackPressTime: Long = 0
    }

}
