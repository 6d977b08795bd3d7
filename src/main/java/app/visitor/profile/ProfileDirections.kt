/*
 * An empty class whose only member is a bare companion object.
 */
package app.visitor.profile

class ProfileDirections {

    companion object
}
