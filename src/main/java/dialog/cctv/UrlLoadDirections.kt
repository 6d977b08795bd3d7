/*
 * Provides no navigation directions: the private constructor blocks instances and the companion is
 * empty.
 */
package dialog.cctv

class UrlLoadDirections private constructor() {
    companion object {

    }
}
