/*
 * Declares no actions: it cannot be instantiated and its companion is empty.
 */
package app.profile

class ProfileFragmentDirections private constructor() {
  companion object
}
