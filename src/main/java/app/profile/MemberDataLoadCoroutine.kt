/*
 * Reloads the member shown by the observer's fragment, using its nav args and view model, and
 * hands the loaded result to the activity view model.
 */
package app.profile

import app.attendance.collection.CollectionRepository
import com.obveren.attendance.fragments.profile.WorkStateObserver
import kotlinx.coroutines.CoroutineScope
import com.obveren.attendance.utils.toApiDate

class MemberDataLoadCoroutine(private val observer : WorkStateObserver){
    lateinit var scope : CoroutineScope

    suspend fun invokeSuspend(){
        observer.fragment.apply {
            CollectionRepository.instance.loadMembers(
                navArgs.collectionId,
                viewModel.memberData.memberId,
                navArgs.selectedDate.toApiDate()
            ) {
                // Each loaded result replaces memberInput's value, which is how it reaches
                // observers of that view model.
                vmActivityViewModel.memberInput.value = it
            }
        }
    }
}
