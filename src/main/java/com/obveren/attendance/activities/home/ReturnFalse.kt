/*
 * Up-navigation fallback that always reports the event as unhandled.
 */
package com.obveren.attendance.activities.home

object ReturnFalse : Function0<Boolean> {

    override fun invoke(): Boolean {
        return false
    }
}
