/*
 * Filters and then sorts the repository's current member collection, and posts the result to the
 * repository's result holder.
 */
package app.attendance.collection

class CollectionLoadTask(val outer: CollectionRepository) {
    suspend fun load() {
        outer.memberCollectionLiveData.value
            .let { outer.filterMembers(it) }
            .let { outer.sortMembers(it) }
            .let { outer.memberResultLiveData.postValue(it) }
    }
}
