/*
 * Declares a class whose only content is an empty companion object.
 */
package app.auth

class AuthHelper {

    companion object {
    }
}
