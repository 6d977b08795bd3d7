/*
 * Rebuilds the member dialog's five navigation arguments from a Bundle and checks every key before
 * constructing DialogMemberArgs, so callers never receive a partly filled object. The four strings
 * must be present and non-null, while the integer type only has to be present.
 */
package app.dialog.member

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogMemberArgs (
    val collectionId: String,
    val selectedDate: String,
    val type: Int,
    val memberId: String,
    val member: String
):NavArgs{
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DialogMemberArgs {
            // Set before any read so parcelled values in the bundle resolve with this app's class
            // loader.
            bundle.classLoader = DialogMemberArgs::class.java.classLoader
            // Each string follows this pattern: a missing key and a key mapped to null both throw
            // IllegalArgumentException, with messages that tell the two cases apart.
            val collectionId : String?
            if(bundle.containsKey("collectionId")){
                collectionId = bundle.getString("collectionId")
                if(collectionId == null)throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")
            }else{
                throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an" +
                        " android:defaultValue")
            }
            val selectedDate:String?
            if(bundle.containsKey("selectedDate")){
                selectedDate = bundle.getString("selectedDate")
                if(selectedDate == null)throw IllegalArgumentException("Argument \"selectedDate\" is marked as non-null but was passed a null value.")
            }else{
                throw IllegalArgumentException("Required argument \"selectedDate\" is missing and does not have an" +
                        " android:defaultValue")
            }
            // Checks run in declaration order, so the first failing key names the exception. With
            // both type and member missing, the message names type.
            if(!bundle.containsKey("type")){
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an" +
                        " android:defaultValue")
            }
            val memberId:String?
            if(bundle.containsKey("memberId")){
                memberId = bundle.getString("memberId")
                if(memberId == null)throw IllegalArgumentException("Argument \"memberId\" is marked as non-null but was passed a null value.")
            }else{
                throw IllegalArgumentException("Required argument \"memberId\" is missing and does not have an" +
                        " android:defaultValue")
            }
            val member:String?
            if(bundle.containsKey("member")){
                member = bundle.getString("member")
                if(member == null)throw IllegalArgumentException("Argument \"member\" is marked as non-null but was passed a null value.")
            }else{
                throw IllegalArgumentException("Required argument \"member\" is missing and does not have an" +
                        " android:defaultValue")
            }
            // type is read only after every string has passed. Bundle.getInt returns 0 when the
            // key holds a non-Int value, so a wrongly typed type yields 0 rather than an
            // exception.
            return DialogMemberArgs(
                collectionId,
                selectedDate,
                bundle.getInt("type"),
                memberId,
                member
            )
        }
    }
}
