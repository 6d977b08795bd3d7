package app.dialog.member

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the request on the IO dispatcher; the caller resumes, and shows its messages, on its own thread. */
suspend fun <T> runInBackground(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }
