/*
 * An empty ViewModel that holds no state and defines no methods.
 */
package app.login.auth

import androidx.lifecycle.ViewModel

class LoginViewModel(

) : ViewModel() {
}
