package app.auth.login

import app.attendance.collection.LoginRequest
import app.network.ApiCall
import app.util.text.showMessage
import com.obveren.attendance.fragments.auth.login.LoginFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Sends the login request; on failure shows the error on the main thread and resets the form.
 */
suspend fun  LoginFragment.authenticateLogin(userId: String, password: String) {

    // HttpException must be caught before the generic Exception, or its status-specific message
    // would never be shown.
    try {
        val response = ApiCall.getService().login(LoginRequest(userId, password, null))

    } catch (e: HttpException) {
        withContext(Dispatchers.Main) {
            // A 401 gets a credentials message; any other status shows its code and text.
            binding!!.root.showMessage(if (e.code() == 401) "Invalid userId or password" else "Error:${e.code()} ${e.message()}")
            resetLoadingState(binding!!)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            binding!!.root.showMessage("Error: ${e.message}")
            resetLoadingState(binding!!)
        }
    }

}
