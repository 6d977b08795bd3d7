/*
 * Holds the enroll screen's state: the captured image path and the enrollment result. The result
 * is exposed read-only as result and writable as resultLiveData, both backed by the same
 * MutableLiveData. addNewMember passes this view model to AddNewMemberContinuation, which reads
 * imagePath and posts the outcome.
 */
package app.ui.visitor.enroll

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.network.Resource
import com.obveren.attendance.MemberDataV2

internal class VisitorEnrollViewModel(val app: Application) : AndroidViewModel(app) {

    private val resultLiveData_: MutableLiveData<Resource<MemberDataV2>> = MutableLiveData()

    val result: LiveData<Resource<MemberDataV2>> = resultLiveData_

    val resultLiveData: MutableLiveData<Resource<MemberDataV2>>
        get() = resultLiveData_

    var imagePath: String? = null

    suspend fun addNewMember(name: String, mobileNumber: String, collectionId: String) =
        AddNewMemberContinuation(this, name, mobileNumber, collectionId).invokeSuspend()
}
