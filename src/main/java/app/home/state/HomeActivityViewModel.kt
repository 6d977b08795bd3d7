/*
 * Holds the home screen's state as LiveData: a title query, a selected date, a HomeState, a
 * member, collection configurations and Presence events. Each value lives in a MutableLiveData and
 * is exposed through a LiveData-typed reference to the same object. Configurations are fetched
 * once on construction through ApiCall, and getCollectionConfig unwraps them. Most setters post
 * values asynchronously, while setDate writes synchronously.
 */
package app.home.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.AppLog
import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource
import com.obveren.attendance.CollectionConfigData
import com.obveren.attendance.MemberDataV2
import dialog.presence.Presence
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HomeActivityViewModel : ViewModel() {
	
	private val queryInput = MutableLiveData<String>()
	
	val query = queryInput as LiveData<String>
	
	val timestamps: MutableList<Long> = ArrayList()
	
	var date = MutableLiveData<String>().apply{
		// Starts as today's date in yyyy-MM-dd; Locale.ENGLISH keeps the digits ASCII whatever the
		// device locale.
		val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
		val currentDT = Calendar.getInstance()
		value = sdf.format(currentDT.time)
	}
	
	var hasDate = true
	
	private val stateInput = MutableLiveData<HomeState>(HomeState.Idle)
	
	/**
	 * Switch between active / inactive user interface
	 */
	val state = stateInput as LiveData<HomeState>
	
	val memberInput = MutableLiveData<MemberDataV2>()
	
	val member = memberInput as LiveData<MemberDataV2>
	
	private val configInput = MutableLiveData<Resource<ApiResult<CollectionConfigData>>>()
	
	val configs = configInput as LiveData<Resource<ApiResult<CollectionConfigData>>>
	
	init {
		loadConfigurations()
	}
	
	/**
	 * Single collection configurations, null unless they were loaded successfully
	 */
	fun getCollectionConfig(): CollectionConfigData? {
		
		val resource = configInput.value
		
		// Any other Resource state, or no value yet, yields null.
		if(resource is Resource.ResourceSuccess<ApiResult<CollectionConfigData>>){
			return resource.data.data
			
		} else {
			return null
		}
	}
	
	fun getDate():LiveData<String>{
		
		return date
	}
	
	fun loadConfigurations() = viewModelScope.launch{
		
		val result : Resource<ApiResult<CollectionConfigData>> = ApiCall.call("Filed to load configurations") {
			
			ApiCall.service().getConfigurations()
		}
		
		// postValue accepts the result from any thread and delivers it to observers on the main
		// thread.
		configInput.postValue(result)
	}
	
	fun setTitle(title:String){
		
		queryInput.postValue(title)
	}
	
	fun setDate(date:String){
		// Direct assignment must run on the main thread and takes effect at once, so the log below
		// reads the new date.
		this.date.value = date
		
		AppLog.log("Date set to ${this.date.value}")

	}
	
	val eventInput = MutableLiveData<Event<Presence>>()
	
	val events = eventInput as LiveData<Event<Presence>>
	
	fun setState(state:HomeState){
		
		stateInput.postValue(state)
	}
	
	// vehicles: the vehicle profile's name for hasDate, the busy flag that holds back navigation
	var attendanceStatus by this::hasDate
}
