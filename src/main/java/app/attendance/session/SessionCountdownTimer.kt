/*
 * Drives the session dialog's countdown and shows the whole seconds left. On finish it reloads
 * members and moves the dialog to SessionState.Done.
 */
package app.attendance.session

import android.os.CountDownTimer
import androidx.lifecycle.lifecycleScope
import com.obveren.attendance.dialogs.session.DialogCreateSession
import kotlinx.coroutines.launch

class SessionCountdownTimer(
    private val session: DialogCreateSession,
    time: Long,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        if (!session.isViewAlive()) return
        // Integer division truncates, so 9500 ms left shows 9.
        session.binding!!.textTimer.text = (millisUntilFinished / 1000).toInt().toString()
    }

    override fun onFinish() {
        if (!session.isViewAlive()) return
        session.lifecycleScope.launch {
            session.loadMembers()
            session.applyState(SessionState.Done)
        }
    }

}
