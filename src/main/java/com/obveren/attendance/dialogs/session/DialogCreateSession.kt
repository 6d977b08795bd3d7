/*
 * Runs a dialog that lets a user start a timed attendance session, shows its code and a countdown,
 * and ends it with a member count. A single button drives a state machine held in currentState:
 * Idle starts a session, InProgress ends it, and Done closes the dialog. applyState is the only
 * place that changes the views and currentState, and it needs binding, which exists only between
 * onCreateDialog and onDestroyView. The Failed state stands in as a loading screen while network
 * or storage work runs.
 */
package com.obveren.attendance.dialogs.session

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.obveren.attendance.R
import com.obveren.attendance.activities.home.HomeActivity
import app.attendance.collection.CollectionRepository
import app.attendance.core.databinding.DialogCreateSessionBinding
import app.attendance.session.DialogCreateSessionArgs
import app.attendance.session.SessionCountdownTimer
import app.attendance.session.SessionState
import app.attendance.session.deleteSessionId
import app.attendance.session.generateSessionID
import app.attendance.session.getSessionId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obveren.attendance.utils.gone as hide
import com.obveren.attendance.utils.invisible
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.toApiDate

class DialogCreateSession : DialogFragment() {

    val args by navArgs<DialogCreateSessionArgs>()
    var binding: DialogCreateSessionBinding? = null
    private var countDownTimer: CountDownTimer? = null
    private var sessionEnded = false
    /**
     * Stays -1 until loadMembers sets it, and is shown as-is in the Done screen.
     */
    private var attendanceCount: Int = -1

    private val analytics by lazy { Firebase.analytics }

    private val playStoreListener = View.OnClickListener {
        try {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.obveren.attendance.self")
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
            startActivity(myAppLinkToMarket)
        } catch (e: Exception) {
            // Nothing to do when no app can open the store link
        }
    }

    /**
     * Starts as Failed, so the loading layout shows until the init block restores Idle or
     * InProgress.
     */
    private var currentState: SessionState = SessionState.Failed

    init {
        // Restore a running session, if any
        lifecycleScope.launchWhenCreated {
            val sessionResponse = getSessionId(this@DialogCreateSession)
            // Waiting for the started state means onCreateDialog has already built binding, which
            // applyState dereferences with !!.
            lifecycleScope.launchWhenStarted {
                // A stored session resumes straight into the code and countdown view instead of
                // offering a new one.
                applyState(if (sessionResponse == null) SessionState.Idle else SessionState.InProgress(sessionResponse))
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogCreateSessionBinding.inflate(
            layoutInflater,
            null, false
        )
        binding!!.textAppMessage.setOnClickListener(playStoreListener)
        binding!!.textAppName.setOnClickListener(playStoreListener)

        binding!!.buttonSession.setOnClickListener {
            lifecycleScope.launch {
                if (currentState == SessionState.Idle) {
                    val exp: String = binding!!.editTextDuration.text.toString().trim()
                    // isDigitsOnly rejects signs and decimals, so "-5" or "1.5" fail here while
                    // "0" passes.
                    if (exp.isBlank() || !TextUtils.isDigitsOnly(exp)) {
                        showToast("Please enter a valid duration")
                        return@launch
                    }
                    // Shows only the loading indicator while the session is created.
                    applyState(SessionState.Failed)
                    val oneTime = binding!!.checkbox.isChecked
                    val sessionResponse =
                        generateSessionID(this@DialogCreateSession, exp, oneTime)
                    // A null response closes the dialog without showing a message.
                    if (sessionResponse == null) {
                        dismiss()
                        return@launch
                    }
                    val params = Bundle().apply {
                        putString("state", "create")
                    }

                    analytics.logEvent("button_session", params)
                    applyState(SessionState.InProgress(sessionResponse))
                } else if (currentState is SessionState.InProgress) {
                    // The end is also shown as loading until the count has been fetched.
                    applyState(SessionState.Failed)
                    // End the session, then show how many members attended
                    withContext(Dispatchers.IO) {
                        // The stored session is removed off the main thread before the count is
                        // loaded.
                        deleteSessionId(this@DialogCreateSession)
                    }

                    loadMembers()

                    val params = Bundle().apply {
                        putString("state", "cancel")
                    }

                    analytics.logEvent("button_session", params)
                    // Read by onDismiss to decide whether to ask for a review.
                    sessionEnded = true
                    applyState(SessionState.Done)
                } else if (currentState == SessionState.Done) {
                    // In the Done state the button reads "Back" and simply closes the dialog.
                    dismiss()
                }
            }
        }

        val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)
        builder.setView(binding!!.root)
        return builder.create()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Counts members for the collection on the selected date and stores the result in
     * attendanceCount, which the Done state displays.
     */
    suspend fun loadMembers() {
        val repository = CollectionRepository.instance
        val collectionId = args.collectionId
        val formattedDate = args.selectedDate.toApiDate()
        attendanceCount =
            repository.countMembers(collectionId, formattedDate)
    }

    /**
     * Shows or hides each view for the given state and then records that state, so the click
     * handler's next branch depends on the last call here.
     */
    fun applyState(state: SessionState) {
        with(binding!!) {
            if (state == SessionState.Failed) {
                layoutFrame.hide()
                textSessionMessage.hide()
                buttonSession.hide()
                textCodeView.invisible()
                textTimer.invisible()
                loading.show()
                editTextDuration.invisible()
                textDuration.invisible()
            } else if (state == SessionState.Idle) {
                isCancelable = true
                textSessionMessage.setText(R.string.session_start_message)
                buttonSession.setText(R.string.session_button_start_message)
                layoutFrame.show()
                // When args.isEmptyList is true the box is checked and locked, so a new session is
                // always created with oneTime set.
                checkbox.isChecked = args.isEmptyList
                checkbox.isEnabled = !args.isEmptyList
                editTextDuration.show()
                textDuration.show()
                checkbox.show()
                textCodeView.invisible()
                textSessionMessage.show()
                buttonSession.show()
                loading.invisible()
            } else if (state is SessionState.InProgress) {
                loading.invisible()
                // A running session can't be closed by back press or an outside tap, only through
                // the end button.
                isCancelable = false
                textCodeView.text = state.sessionResponseData.code
                // Cancelling first keeps a second InProgress call from leaving two timers running.
                countDownTimer?.cancel()
                // expiresInSecs is in seconds; d*1000L turns it into milliseconds, for example 90
                // into 90000, and the Long literal makes the product a Long.
                val d = state.sessionResponseData.expiresInSecs
                countDownTimer = SessionCountdownTimer(this@DialogCreateSession, d, d*1000L, 1000).start()
                textCodeView.show()
                textTimer.show()
                textSessionMessage.setText(R.string.session_end_message)
                buttonSession.setText(R.string.session_button_end_message)
                layoutFrame.show()
                checkbox.invisible()
                editTextDuration.invisible()
                textDuration.invisible()
                textSessionMessage.show()
                buttonSession.show()
            } else if (state == SessionState.Done) {
                // Cancelable again, since the session has already been removed.
                isCancelable = true
                loading.invisible()
                layoutFrame.hide()
                textEnd.text = "Attendance Count : $attendanceCount"
                textEnd.show()
                textCodeView.invisible()
                textTimer.invisible()
                buttonSession.text = "Back"
                buttonSession.show()
            }

            currentState = state
        }
    }

    /**
     * Runs on every dismissal, but only asks for a review when a session was ended here and the
     * collection has more than five members.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Ask for a review once a session ended in a class with more than five members
        if (sessionEnded) {
            if (args.membersCount > 5) {
                (requireActivity() as HomeActivity).requestReview()
            }
        }
    }

    /**
     * True only between onCreateDialog and onDestroyView, the window in which applyState can touch
     * the views.
     */
    fun isViewAlive() = binding != null

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here makes isViewAlive report false once the views are gone.
        binding = null
    }

}
