/*
 * Wraps a delivered value with a mutable handled flag, starting false, for consumers to set.
 */
package app.home.state

open class Event<out T>(val content: T) {

	var handled:Boolean = false
}
