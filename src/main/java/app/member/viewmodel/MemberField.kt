/*
 * Names the two member fields, name and ID.
 */
package app.member.viewmodel

enum class MemberField {
    NAME, ID
}
