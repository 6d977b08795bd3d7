package app.collection.ui

import android.os.Bundle
import com.obveren.attendance.R
import k.s.n_2

class CollectionFragmentDirections private constructor() {
    /**
     * Arguments for the create-collection dialog; each field goes into the Bundle under its own
     * property name.
     */
    data class ActionCollectionFragmentToDialogCreateCollection(
        val type: Int, val id: String, val copyFrom: String? = null,
        val name: String,
        val visitorExist: Boolean = false
    ) :
        n_2 {
        override
        fun a(): Bundle {
            val result = Bundle()
            result.putInt("type", type)
            result.putString("id", id)
            // copyFrom is written even when null, so the key is always present in the Bundle.
            result.putString("copyFrom", copyFrom)
            result.putString("name", name)
            result.putBoolean("visitorExist", visitorExist)
            return result
        }
        
        override fun b() = R.id.action_collectionFragment_to_dialogCreateCollection
    }
    
    companion object {
        fun createAction(
            type: Int,
            id: String,
            copyFrom: String? = null,
            name: String,
            visitorExist: Boolean = false
        ): n_2 = ActionCollectionFragmentToDialogCreateCollection(
            type,
            id,
            copyFrom,
            name,
            visitorExist
        )
    }
}
