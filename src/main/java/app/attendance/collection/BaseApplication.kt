/*
 * An Application subclass with no members, declared open so that other classes can extend it.
 */
package app.attendance.collection

import android.app.Application

open class BaseApplication : Application()
