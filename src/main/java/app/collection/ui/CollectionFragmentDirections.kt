/*
 * Builds NavDirections for the navigations that start from the collection screen. Each direction
 * class puts its constructor values into a Bundle under fixed keys and names the action id to
 * follow. Callers use the companion factories, which fill in default values and return only the
 * NavDirections interface. The receiving screens read the same key strings back out of the Bundle.
 */
package app.collection.ui

import android.os.Bundle
import com.obveren.attendance.R
import androidx.navigation.NavDirections

/**
 * The private constructor means this class is never instantiated; only its nested classes and
 * companion are used.
 */
class CollectionFragmentDirections private constructor() {
    data class ActionCollectionFragmentToDialogCreateCollection(
        val type: Int, val id: String, val copyFrom: String? = null,
        val name: String,
        val visitorExist: Boolean = false
    ) :
        NavDirections {
        override
        /**
         * The getter builds a new Bundle on every read. copyFrom is stored even when it is null,
         * so the key is present with a null value.
         */
        val arguments: Bundle get() {
            val result = Bundle()
            result.putInt("type", type)
            result.putString("id", id)
            result.putString("copyFrom", copyFrom)
            result.putString("name", name)
            result.putBoolean("visitorExist", visitorExist)
            return result
        }
        
        override val actionId = R.id.action_collectionFragment_to_dialogCreateCollection
    }
    
    /** Opens a collection: its members; or the visitors list for "visitors", the vehicles list for "vehicles". */
    data class ActionClassToStudent(val collectionId: String, val collectionName: String) : NavDirections {
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("collectionId", collectionId)
                putString("collectionName", collectionName)
            }

        /**
         * The action id is chosen once, at construction, by a whole-name comparison that ignores
         * case. "Visitors" goes to the visitor screen and "VEHICLES" to the vehicle list, while
         * "visitors 2" or any other name goes to the member screen.
         */
        override val actionId = when {
            collectionName.equals("visitors", true) -> R.id.action_collectionFragment_to_visitorFragment
            collectionName.equals("vehicles", true) -> R.id.action_collectionFragment_to_vehicleListFragment
            else -> R.id.action_collectionFragment_to_memberFragment
        }
    }

    /**
     * Opens the edit dialog with the same two keys that opening a collection uses.
     */
    data class EditCollection(val collectionId: String, val collectionName: String) : NavDirections {
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("collectionId", collectionId)
                putString("collectionName", collectionName)
            }

        override val actionId = R.id.action_collectionFragment_to_dialogEditCollection
    }

    data class DownloadFile(
        val collectionId: String, val filename: String, val isVehicle: Boolean, val exportXlsx: Boolean,
        val memberId: String?, val membersCount: Int, val collectionsCount: Int
    ) : NavDirections {
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("collectionId", collectionId)
                putString("filename", filename)
                putBoolean("isVehicle", isVehicle)
                putBoolean("exportXlsx", exportXlsx)
                // memberId may be null; the key is still stored.
                putString("memberId", memberId)
                putInt("membersCount", membersCount)
                putInt("collectionsCount", collectionsCount)
            }

        override val actionId = R.id.action_collectionFragment_to_dialogDownload
    }

    companion object {
        fun actionClassToStudent(collectionId: String, collectionName: String): NavDirections =
            ActionClassToStudent(collectionId, collectionName)

        fun editCollection(collectionId: String, collectionName: String): NavDirections =
            EditCollection(collectionId, collectionName)

        /**
         * Defaults fill every optional value. For example, downloadFile(id, name) gives isVehicle
         * false, exportXlsx false, memberId null and both counts 0.
         */
        fun downloadFile(
            collectionId: String, filename: String, isVehicle: Boolean = false, exportXlsx: Boolean = false,
            memberId: String? = null, membersCount: Int = 0, collectionsCount: Int = 0
        ): NavDirections = DownloadFile(collectionId, filename, isVehicle, exportXlsx, memberId, membersCount, collectionsCount)

        /** createAction under the name and argument names the collection screen uses. */
        fun actionCreateOrImportCollection(
            type: Int, collectionId: String, copyFrom: String? = null,
            collectionName: String, visitorEnabled: Boolean = false
        ): NavDirections = createAction(type, collectionId, copyFrom, collectionName, visitorEnabled)

        /**
         * Maps straight onto the data class in the same order. The wrapper above renames its
         * inputs: collectionId becomes id, collectionName becomes name and visitorEnabled becomes
         * visitorExist.
         */
        fun createAction(
            type: Int,
            id: String,
            copyFrom: String? = null,
            name: String,
            visitorExist: Boolean = false
        ): NavDirections = ActionCollectionFragmentToDialogCreateCollection(
            type,
            id,
            copyFrom,
            name,
            visitorExist
        )
    }
}
