/*
 * Declares a class that cannot be instantiated and has only an empty companion object.
 */
package app.collection.individual

class IndividualCollectionFragmentCompanion private constructor() {
    companion object
}
