package com.obveren.attendance.fragments.visitor.profile

/** Body of the coroutine launched from onActivityResult; it has no work of its own. */
class ActivityResultCoroutine {
    /**
     * Completes at once without suspending, so awaiting it adds no delay.
     */
    suspend fun execute() {
    }
}
