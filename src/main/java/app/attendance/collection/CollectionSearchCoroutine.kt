package app.attendance.collection

import app.home.state.HomeState
import app.network.ApiResult
import app.network.Resource2
import com.obveren.attendance.MemberDataV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Idle restores the list; Active narrows the cached members by name. The filter is recorded in
 * both cases, after the result is set.
 */
suspend fun CollectionRepository.searchMembers(filter: HomeState) {
    when (filter) {
        HomeState.Idle -> {
            CollectionLiveDataTask(this).load()
        }

        is HomeState.Active -> {
            // Narrow the cached member list off the main thread; anything but a success yields an empty list
            val members = withContext(Dispatchers.Default) {
                val collection = memberCollectionLiveData.value
                if (collection is Resource2.SuccessState) {
                    // A blank query keeps every cached member unfiltered.
                    if (filter.query.isBlank()) {
                        collection.result.data.orEmpty()
                    } else {
                        // Case-insensitive substring match on the trimmed query, so " ann "
                        // matches "Joanna".
                        collection.result.data
                            ?.filter { member ->
                                member.name.contains(filter.query.trim(), true)
                            }.orEmpty()
                    }
                } else emptyList()
            }
            // Matches are rewrapped as a success with empty message and status, so filterMembers
            // always receives the same shape.
            memberResultLiveData.value = sortMembers(
                filterMembers(
                    Resource2.SuccessState(
                        ApiResult<List<MemberDataV2>>(
                            message = "",
                            data = members, statusCode = ""
                        )

                    )
                )
            )
        }
    }.also {
        filterModeLiveData.value = filter
    }
}
