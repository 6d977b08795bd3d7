/*
 * Holds the collection list for the collection screen. On creation it clears the repository's
 * shared collections LiveData, exposes it as collections and starts a repository load on an IO
 * coroutine. Results arrive through the repository's LiveData, not as a return value. Creation and
 * clearing are logged under the VIEW_MODEL tag.
 */
package app.collection.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import app.attendance.collection.CollectionData
import app.attendance.collection.CollectionRepository
import app.network.Resource2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CollectionViewModel constructor(
    private val collectionRepository: CollectionRepository,
    private val app: Application
) : AndroidViewModel(app) {
    val collections: LiveData<Resource2<List<CollectionData>>>
    var loadCount = 0
    
    /**
     * collectionsLiveData is cleared before it is exposed as collections and before
     * loading starts, so it runs for every new instance.
     */
    init {
        Log.d("VIEW_MODEL", "Coll - started")
        
        collectionRepository.collectionsLiveData.value = null
        collections = collectionRepository.collectionsLiveData
        
        loadCollections()
        
        WorkManager.getInstance(
            app
        )
    }
    
    override
    /**
     * Only logs. Cancelling jobs launched in viewModelScope is done by ViewModel itself.
     */
    fun onCleared() {
        Log.d("VIEW_MODEL", "Coll - cleared")
    }
    
    /**
     * Each call launches a new load, and calls running at the same time are not merged; all of
     * them are cancelled when the ViewModel is cleared.
     */
    fun loadCollections() = viewModelScope.launch(Dispatchers.IO) {
        collectionRepository.loadCollections()
    }
}
