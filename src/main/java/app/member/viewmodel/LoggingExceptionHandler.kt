/*
 * Logs any uncaught coroutine exception through AppLog and does nothing further.
 */
package app.member.viewmodel

import app.log.AppLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Its context key is CoroutineExceptionHandler, so adding it to a launch context sends that
 * coroutine's uncaught failures here.
 */
class LoggingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),CoroutineExceptionHandler{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        AppLog.logError(exception)
    }
}
