/*
 * Home screen mode: Idle, or Active carrying the query it was activated with.
 */
package app.home.state

sealed class HomeState {
	
	object Idle:HomeState()
	
	data class Active(val query:String):HomeState()
}
