/*
 * Exposes the repository's individual-collection LiveData and starts loading the current date's
 * entries as soon as the ViewModel is created. The repository owns the LiveData. This class clears
 * it, shares it as collections and asks the repository to fill it from an IO coroutine tied to the
 * ViewModel's lifetime. Results arrive only through that LiveData.
 */
package app.collection.individual

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.attendance.collection.CollectionRepository
import app.attendance.collection.IndividualCollectionData
import app.attendance.collection.LogInData
import app.network.Resource2
import com.obveren.attendance.utils.currentDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IndividualCollectionViewModel constructor(
    private val user: LogInData,
    private val repository: CollectionRepository
) : ViewModel() {
    
    val collections: LiveData<Resource2<List<IndividualCollectionData>>>
    
    var loading = false
    
    /**
     * collections is assigned after the same LiveData is cleared, and the load starts
     * after that, in the same order as CollectionViewModel.
     */
    init {
        // Clearing the LiveData first means observers of a new instance do not receive the
        // previous screen's result before the new load finishes.
        repository.individualLiveData.value = null
        collections = repository.individualLiveData
        
        loadCollections()
    }
    
    /**
     * Each call starts a separate job, and calls are not merged. All jobs are cancelled when
     * viewModelScope ends.
     */
    fun loadCollections() = viewModelScope.launch(Dispatchers.IO) {
        // currentDate() is evaluated on each call, so a reload after midnight asks for the new
        // day.
        repository.loadIndividualCollections(currentDate())
    }
}
