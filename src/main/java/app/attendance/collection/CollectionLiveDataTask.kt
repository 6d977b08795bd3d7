/*
 * Filters and then sorts the repository's member collection, and assigns the result directly, not
 * posted, to the repository's result holder.
 */
package app.attendance.collection

class CollectionLiveDataTask(val outer: CollectionRepository) {
    suspend fun load() {
        outer.memberResultLiveData.value = outer.memberCollectionLiveData.value
            .let { outer.filterMembers(it) }
            .let { outer.sortMembers(it) }
    }
}
