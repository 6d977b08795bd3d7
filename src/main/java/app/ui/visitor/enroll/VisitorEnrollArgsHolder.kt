/*
 * Declares an empty class whose only member is an empty companion object.
 */
package app.ui.visitor.enroll

class VisitorEnrollArgsHolder {
    companion object
}
