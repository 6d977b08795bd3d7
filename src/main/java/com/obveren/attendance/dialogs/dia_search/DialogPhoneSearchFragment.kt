/*
 * Asks for a phone number, looks the visitor up through the ApiCall service for the date and
 * collection given as navigation arguments, and navigates on. No match leads to the enroll screen
 * with the phone number. A match leads to the profile screen with the first member serialized as
 * JSON. The dialog cannot be cancelled, and the search button is disabled while a request is
 * running. It also reacts to an activity result carrying a found or not-found index.
 */
package com.obveren.attendance.dialogs.dia_search

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.ui.binding.DialogPhoneSearchBinding
import app.attendance.collection.dialogs.phonesearch.DialogPhoneSearchFragmentArgs
import app.network.ApiCall
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.toApiDate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import retrofit2.HttpException

class DialogPhoneSearchFragment : DialogFragment()
{
    /**
     * selectedDate and collectionId are used for the search and passed on unchanged to either
     * destination.
     */
    private val args: DialogPhoneSearchFragmentArgs by navArgs()
    private var binding: DialogPhoneSearchBinding? = null

    companion object {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val binding = DialogPhoneSearchBinding.inflate(layoutInflater)
        this.binding = binding

        binding.buttonPhoneSearch.setOnClickListener(phoneSearchClickListener)

        return MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)
            .setView(binding.root)
            .setCancelable(false)
            .create()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // Results with any other request code, or without RESULT_OK, are ignored.
        if (requestCode == 5678 && resultCode == Activity.RESULT_OK)
        {
            if (data.isNotNull())
            {
                // The extra is read under the class's simple name. A missing extra defaults to 0,
                // which is handled as "face not found".
                val resultIndex = data?.getIntExtra(DialogPhoneSearchFragment::class.java.simpleName, 0)
                when (resultIndex)
                {
                    0 -> showToast(message = "Face not found, Please enter phone number.", duration = 1)
                    // Only index 1 shows the found toast. Any index other than 0 or 1 does
                    // nothing.
                    1 -> lifecycleScope.launch {
                        showToast(message = "Visitor found")

                        delay(20L)
                    }
                }
            }
        }
    }

    private val phoneSearchClickListener = View.OnClickListener { view ->
        lifecycleScope.launch(Dispatchers.Main) {
            val phoneNumber = binding!!.editTextPhone.text
            if (phoneNumber.isNullOrEmpty()) {
                showToast(message = "Phone number must be 10 digits long!")
                return@launch
            }
            // The length is checked after trimming and counts characters, not digits. For example,
            // "  98765 " trims to 5 characters and is rejected. Longer input is accepted.
            if (phoneNumber.toString().trim().length < 10) {
                showToast(message = "Phone number must be 10 digits long!")
                return@launch
            }
            // Disabling the button blocks duplicate searches while the request is in flight.
            view.isEnabled = false

            try {
                coroutineScope {
                    val response = withContext(Dispatchers.IO) {
                        ApiCall.service().searchMembers(
                            phoneNumber.toString().trim(),
                            date = args.selectedDate.toApiDate(),
                            args.collectionId
                        )
                    }
                    // A null data list counts as empty and therefore leads to enrollment.
                    val members = response.data.orEmpty()
                    // A found visitor opens the profile; none found leads to enroll with the phone.
                    if (members.isEmpty()) findNavController().navigate(R.id.action_newPickerDialog_to_visitorEnrollFragment,
                        bundleOf("collectionId" to args.collectionId, "phoneNumber" to phoneNumber.toString().trim(), "selectedDate" to args.selectedDate))
                    else {
                        showToast(message = "Visitor found")
                        findNavController().navigate(R.id.action_newPickerDialog_to_visitorProfileFragment,
                            bundleOf("collectionId" to args.collectionId, "member" to Json.encodeToString(members[0]), "selectedDate" to args.selectedDate))
                    }
                }
            } catch (e: HttpException) {
                // HttpException is caught before the general Exception so that server error
                // responses show their status message. Other failures get the connection hint.
                e.printStackTrace()
                showToast(message = "Error ${e.message()}")
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(message = "Please check your internet connection and try again!")
            }

            // The button is re-enabled after a successful navigation and after either caught
            // error.
            view.isEnabled = true
        }
    }

}
