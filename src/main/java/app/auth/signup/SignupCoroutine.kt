/*
 * Extension on SignupFragment that tries a login and turns any thrown exception into a user-facing
 * message on the main thread.
 */
package app.auth.signup

import app.attendance.collection.LoginRequest
import app.network.ApiCall
import com.obveren.attendance.utils.showSnackbar as showMessage
import com.obveren.attendance.fragments.auth.signup.SignupFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Sends the login request; on failure shows the error on the main thread and resets the form.
 */
suspend fun  SignupFragment.authenticateLogin(userId: String, password: String) {

    try {
        // The login request carries no third argument, passing null.
        val response = ApiCall.service().login(LoginRequest(userId, password, null))

    } catch (e: HttpException) {
        // Snackbar and form updates run on the main thread.
        withContext(Dispatchers.Main) {
            // A 401 shows the credentials message; any other code, e.g. 500, shows "Error:500 "
            // followed by the HTTP message.
            binding!!.root.showMessage(if (e.code() == 401) "Invalid userId or password" else "Error:${e.code()} ${e.message()}")
            binding.resetLoading()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            binding!!.root.showMessage("Error: ${e.message}")
            binding.resetLoading()
        }
    }

}
