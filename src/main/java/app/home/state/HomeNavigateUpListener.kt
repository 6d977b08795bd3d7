/*
 * Abstract AppBarConfiguration navigate-up listener; subclasses supply onNavigateUp and receive a
 * callback.
 */
package app.home.state

import androidx.navigation.ui.AppBarConfiguration

abstract class HomeNavigateUpListener(callback : () -> Unit) : AppBarConfiguration.OnNavigateUpListener
