/*
 * Two presence states, present or absent, with no data attached.
 */
package dialog.presence

enum class Presence{
    PRESENT,
    ABSENT
    }
