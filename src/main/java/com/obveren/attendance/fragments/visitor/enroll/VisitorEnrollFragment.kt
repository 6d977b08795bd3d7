/*
 * Enrolls a visitor from a camera photo, a name and a phone number, then opens the new member's
 * profile. The photo button checks camera and storage permissions, asking for them if needed, and
 * then starts the camera. The camera writes into a temp file whose path is kept in the view
 * model's imagePath. Submit validates the input, shows a loading animation, clears the activity's
 * hasDate and calls addNewMember. The observer of viewModel.result undoes the loading state and
 * then navigates on success or shows a toast on error.
 */
package com.obveren.attendance.fragments.visitor.enroll

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import app.home.state.HomeActivityViewModel
import app.log.AppLog
import com.obveren.attendance.utils.DelegatingFactory
import app.network.Resource
import app.ui.binding.FragmentVisitorEnrollBinding
import app.ui.visitor.enroll.VisitorEnrollFragmentArgs
import app.ui.visitor.enroll.VisitorEnrollFragmentDirections
import app.ui.visitor.enroll.VisitorEnrollViewModel
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.invisible
import com.obveren.attendance.utils.isNotNullOrEmpty
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VisitorEnrollFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the observer, click handlers and
     * onActivityResult all use !! and must run inside that window.
     */
    private var binding: FragmentVisitorEnrollBinding? = null
    private val args: VisitorEnrollFragmentArgs by  navArgs()
    private lateinit var viewModel: VisitorEnrollViewModel
    private lateinit var activityViewModel: HomeActivityViewModel


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment and built through DelegatingFactory with the application, while
        // activityViewModel is shared with the hosting activity.
        viewModel = ViewModelProvider(this, DelegatingFactory { VisitorEnrollViewModel(requireActivity().application) })
                .get(VisitorEnrollViewModel::class.java)

        activityViewModel = ViewModelProvider(requireActivity()).get(HomeActivityViewModel::class.java)




        binding!!.apply {

            fabPhoto.setOnClickListener(photoButtonListener)
            layoutButton.setOnClickListener(submitListener)

            // A phone number passed in the navigation args is shown read-only; tapping the field
            // opens the dialer instead of editing it.
            if(args.phoneNumber.isNotNullOrEmpty()) {
                editTextPhone.setText("${args.phoneNumber}")
                editTextPhone.isFocusable = false
                editTextPhone.setOnClickListener {

                    try {
                        val dialIntent = Intent(Intent.ACTION_DIAL)
                        dialIntent.setData(Uri.parse("tel:"+args.phoneNumber))
                        startActivity(dialIntent)
                    }catch (ex: Exception) {
                        // Failure to start the dial activity is reported with a toast instead of
                        // crashing.
                        this@VisitorEnrollFragment.showToast("Error: failed to dial number")

                    }

                }

            }
        }

        // Null values are skipped, so only a real outcome of addNewMember changes the UI.
        viewModel.result.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            // Each non-null result first reverses what submit set up: it stops the animation,
            // hides the spinner, re-enables the button and sets hasDate back to true.
            binding!!.apply {
                val animatedDrawable: Drawable?  = loading.drawable

                if (animatedDrawable is AnimatedVectorDrawable) {
                    animatedDrawable.stop()
                }
                loading.gone()
                textEnroll.show()
                layoutButton.isEnabled = true
                activityViewModel.hasDate = true

            }
            when (result) {
                is Resource.ResourceSuccess -> {


                    // The member is turned into a JSON string so it can travel as a navigation
                    // argument to the profile screen.
                    val memberData =   Json.encodeToString<MemberDataV2>(result.data)

                    findNavController().navigate(
                        VisitorEnrollFragmentDirections.actionVisitorEnrollFragmentToVisitorProfileFragment(args.collectionId, memberData,false, args.selectedDate)
                    )

                }

                is Resource.ResourceError.ApiResultMessage -> {
                    binding!!.imageStudentProfile.setImageResource(R.drawable.ic_user)
                    // Code 480 gets a fixed no-face message; any other ApiResultMessage shows the
                    // server's own message. Either way the preview returns to the placeholder.
                    if(result.code == 480){
                        showToast("No face found. Please try it again.",Toast.LENGTH_LONG)

                    }else {
                        showToast(result.message)
                    }
                }

                is Resource.ResourceError.ApiResultError ->{

                    showToast(result.message)

                }

                else -> {}

            }
        }


    }

    /**
     * Request code 1 is the camera request. With RESULT_OK, Glide loads the saved file into the
     * preview. Any other outcome deletes the temp file and clears imagePath, so submit then
     * reports the missing photo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        AppLog.log("result code $resultCode  request code $requestCode")
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, viewModel.imagePath.toString())
            viewModel.imagePath?.let {
                val imageUri = Uri.fromFile(File(it))
                Glide.with(requireContext())
                    .load(imageUri)
                    .into(binding!!.imageStudentProfile)
            }
        }else {
            try {
                viewModel.imagePath?.let {
                    File(it).delete()  ;viewModel.imagePath = null
                }
                binding!!.imageStudentProfile.setImageResource(R.drawable.ic_user)
            } catch (ex: IOException) {
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = layoutInflater.inflate(R.layout.visitor_enroll_fragment,container,false)
        val binding = FragmentVisitorEnrollBinding.bind(layout)
        this.binding = binding
        return binding.root
    }

    /**
     * Creates a uniquely named JPEG in the app's external Pictures directory: the prefix is JPEG_
     * plus a yyyyMMdd_HHmmss timestamp, and createTempFile adds a random part and the .jpg suffix.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val storageDir:File = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!

       val  image = File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )


        // Stored in the view model before the camera starts, so onActivityResult and the submit
        // check know which file the camera filled.
        viewModel.imagePath = image.absolutePath
        return image
    }


    override fun onDestroyView() {
        // Drops the view references once the fragment's view is destroyed, so the fragment does
        // not keep them after that.
        binding = null
        super.onDestroyView()
    }


    /**
     * Code 1 is the permission request made by the photo button. The camera starts only when no
     * entry in grantResults is a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {
            1 -> {
                var allPermissionsGranted = true

                grantResults.forEach {
                    if(it != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false
                    }
                }
                if(allPermissionsGranted)launchCamera()
            }
        }
    }

    /**
     * Deletes any earlier photo and clears the path first, so a leftover file is never submitted.
     * If no camera app resolves the intent, imagePath stays null.
     */
    private fun launchCamera() {

        try {
            viewModel.imagePath?.let { File(it).delete() }
        } catch (ex: IOException) {
        }
        viewModel.imagePath = null

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        takePictureIntent.resolveActivity(requireActivity().packageManager)?.also {
            // Create the File where the photo should go
            val photoFile: File? = try {
                createImageFile()
            } catch (ex: IOException) {
                null
            }
            // Continue only if the File was successfully created
            photoFile?.also {
                // The authority string has to match the FileProvider declared for the app. The
                // content URI lets the camera app write into this app's own directory.
                val photoURI: Uri = FileProvider.getUriForFile(
                    requireActivity(),
                    "com.obveren.attendance.fileprovider",
                    it
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // The outcome arrives in onActivityResult with request code 1.
                startActivityForResult(takePictureIntent, TAKE_PICTURE_REQUEST_CODE)
            }
        }
    }

    companion object {

        private val TAG = VisitorEnrollFragment::class.java.simpleName

        /**
         * Both constants are 1, and onActivityResult and onRequestPermissionsResult compare
         * against the literal 1, so changing one constant alone breaks matching.
         */
        private const val TAKE_PICTURE_REQUEST_CODE = 1
        private const val REQUEST_EXTERNAL_STORAGE_RESULT: Int = 1


    }

    /**
     * Created with the fragment and holding a reference to it; type 1 handles the photo button and
     * type 0 handles submit.
     */
    private val photoButtonListener = ClickHandler(1, this)
    private val submitListener = ClickHandler(0, this)

    /**
     * A single listener class that branches on type, reading the fragment's private binding, args
     * and view models directly.
     */
    private class ClickHandler(private val type: Int, private val fragment: VisitorEnrollFragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            when(type) {
                0 -> {

                    fragment.binding!!.apply {
                        val name = editTextName.text.toString().trim()
                        val phone = editTextPhone.text.toString().trim()

                        // Checks run in order: photo, then a trimmed name of at least 4
                        // characters, then a trimmed phone of at least 10. For example, " Ann "
                        // trims to "Ann" with length 3 and is rejected.
                        if(fragment.viewModel.imagePath.isNullOrEmpty()){
                            fragment.showToast("Profile Photo required!!")
                            return
                        }

                       else  if(name.isBlank() || name.length < 4  ){
                            fragment.showToast("Name must be 4 characters long!!" )
                            return
                        }

                        else   if(phone.isBlank() || phone.length < 10  ){
                            fragment.showToast("Invalid phone number!!" )
                            return
                        }

                        // Stays false while the request is pending; the result observer sets it
                        // back to true.
                        fragment.activityViewModel.hasDate = false

                        // A fresh animation drawable is loaded on each submit, and the observer
                        // stops it when the result arrives.
                        val animatedDrawable: AnimatedVectorDrawable = fragment.requireContext().getDrawable(R.drawable.loading_animation) as AnimatedVectorDrawable

                        // The button is disabled so a second submit cannot start while one is
                        // running.
                        layoutButton.isEnabled = false
                        loading.show()
                        textEnroll.invisible()

                        loading.setImageDrawable(animatedDrawable)
                        animatedDrawable.start()

                        val  collectionId = fragment.args.collectionId

                        // addNewMember sets LiveData values, so it runs on the main thread. Its
                        // outcome reaches the UI only through viewModel.result.
                        fragment.viewModel.viewModelScope.launch(Dispatchers.Main)  {
                            // The outcome reaches the UI only through viewModel.result, never
                            // through this call.
                            fragment.viewModel.addNewMember(name,phone,collectionId)

                        }
                    }

                }

                // Both WRITE_EXTERNAL_STORAGE and CAMERA must already be granted. If either is
                // missing, both are requested with code 1, and the camera starts from
                // onRequestPermissionsResult.
                1 -> {
                    // Check for permissions
                    val  writeToSdPermissions =  Manifest.permission.WRITE_EXTERNAL_STORAGE


                    val  cameraPermission =  Manifest.permission.CAMERA

                    if (ContextCompat.checkSelfPermission(fragment.requireActivity(), writeToSdPermissions)
                        ==  PackageManager.PERMISSION_GRANTED  && ContextCompat.checkSelfPermission(fragment.requireActivity(), cameraPermission)
                        ==  PackageManager.PERMISSION_GRANTED)
                        fragment.launchCamera()
                    else fragment.requestPermissions(arrayOf(writeToSdPermissions, cameraPermission), REQUEST_EXTERNAL_STORAGE_RESULT)

                }
            }
        }

    }

}
