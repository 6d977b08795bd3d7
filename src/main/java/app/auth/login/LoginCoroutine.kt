package app.auth.login

import android.content.Intent
import app.attendance.collection.LoginRequest
import app.login.auth.saveLogin
import app.network.ApiCall
import com.obveren.attendance.utils.showSnackbar as showMessage
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.fragments.auth.login.LoginFragment
import com.obveren.attendance.fragments.auth.login.LoginFragment.Companion.resetLoadingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Sends the login request; on success saves the login and opens HomeActivity in place of the
 * current one; on failure shows the error on the main thread and resets the form.
 */
suspend fun  LoginFragment.authenticateLogin(userId: String, password: String) {

    // HttpException must be caught before the generic Exception, or its status-specific message
    // would never be shown.
    try {
        val response = ApiCall.service().login(LoginRequest(userId, password, null))
        withContext(Dispatchers.Main) {
            saveLogin(requireActivity().application, response)
            startActivity(Intent(requireContext(), HomeActivity::class.java))
            requireActivity().finish()
        }
    } catch (e: HttpException) {
        withContext(Dispatchers.Main) {
            // A 401 gets a credentials message; any other status shows its code and text.
            binding!!.root.showMessage(if (e.code() == 401) "Invalid userId or password" else "Error:${e.code()} ${e.message()}")
            resetLoadingState(this@authenticateLogin, binding!!)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            binding!!.root.showMessage("Error: ${e.message}")
            resetLoadingState(this@authenticateLogin, binding!!)
        }
    }

}
