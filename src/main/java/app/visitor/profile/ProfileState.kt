/*
 * Three singleton states, Loading, Success and Failure, carrying no data.
 */
package app.visitor.profile

sealed class ProfileState {
    object Loading: ProfileState()
    object Success: ProfileState()
    object Failure: ProfileState()
}
