package app.home.state

import androidx.navigation.ui.AppBarConfiguration

/**
 * The callback is a plain parameter, not kept as a property.
 */
abstract class HomeViewModelFactory(callback : () -> Unit) : AppBarConfiguration.OnNavigateUpListener
