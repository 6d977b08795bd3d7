package app.home.state

/**
 * The callback is a plain parameter, not kept as a property.
 */
class HomeViewModelFactory(callback : () -> Unit) : k.s.z.c.b
