/*
 * JSON body for renaming a collection; Gson writes collectionName as "name".
 */
package app.collection.edit

import com.google.gson.annotations.SerializedName

data class CollectionPatchData(
        @SerializedName("name")
        val collectionName   : String
)
