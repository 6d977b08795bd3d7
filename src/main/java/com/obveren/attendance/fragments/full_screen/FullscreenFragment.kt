/*
 * Shows one image full screen. The navigation arguments supply the image URL and a name: Glide
 * loads the URL into imageView, and the name becomes the action bar title. The binding is held
 * from onCreateView to onDestroyView. A nested Runnable picks one of three actions by an integer
 * code, with one instance per code: hide the system bars, schedule that hide after 300 ms, or make
 * the image visible.
 */
package com.obveren.attendance.fragments.full_screen

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.obveren.attendance.R
import app.ui.binding.FullscreenFragmentBinding
import app.collection.fullscreen.FullscreenFragmentArgs

class FullscreenFragment : Fragment() {
    companion object

    /**
     * Resolved lazily from the fragment's arguments on first access.
     */
    private val args: FullscreenFragmentArgs by navArgs()

    private var _binding: FullscreenFragmentBinding? = null
    private val binding get() = _binding!!

    // Fragment methods
    // ------------------------------------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?
    ) = FullscreenFragmentBinding.inflate(inflater, container, false).apply {
        _binding = this
    }.root

    /**
     * If the load fails, Glide shows ic_car_24px; the activity cast is optional, so the title is
     * set only when the host is an AppCompatActivity with an action bar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Unpacks navigation arguments
        // Loads image
        Glide.with(requireContext())
            .load(args.imageUrl)
            .error(R.drawable.ic_car_24px)
            .into(binding.imageView)

        (activity as? AppCompatActivity)?.supportActionBar?.title = args.name
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Clear view binding
        super.onDestroyView()
        // Clears the view references after the view is destroyed.
        _binding = null
    }

    // End of fragment methods
    // ------------------------------------------------------------------------------------------------------
    // Utilities
    // ------------------------------------------------------------------------------------------------------

    private class FullscreenRunnable(
        private val i: Int, private val obj: FullscreenFragment
    ) : Runnable {

        /**
         * Branches on the code fixed at construction; each branch returns after its single action.
         */
        override fun run() {
            when (i) {
                // Hides the system bars
                0 -> {
                    // Keeps the layout stable and drawn behind the navigation bar, hides the
                    // navigation and status bars, and uses sticky immersive mode, where a swipe
                    // shows the bars only briefly.
                    obj.activity?.window?.decorView?.systemUiVisibility =
                        (0 or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    return
                }
                1 -> {
                    // Cancels a pending image reveal, then queues the bar hide on the same handler
                    // to run after 300 ms.
                    obj.handler.removeCallbacks(obj.showImageRunnable)
                    obj.handler.postDelayed(obj.hideUiRunnable, 300)
                    return
                }
                2 -> {
                    // Reads binding, so it must run between onCreateView and onDestroyView.
                    obj.binding.imageView?.visibility = View.VISIBLE
                    return
                }
                else -> throw NullPointerException()
            }
        }
    }

    // Handler used to hide UI
    // ------------------------------------------------------------------------------------------------------

    private val handler = Handler()
    /**
     * Codes match the branches in run (0 hides the bars, 2 shows the image, 1 schedules the hide);
     * each instance holds the fragment to reach its activity, handler and binding.
     */
    private val hideUiRunnable = FullscreenRunnable(0, this)
    private val showImageRunnable = FullscreenRunnable(2, this)
    private val scheduleHideRunnable = FullscreenRunnable(1, this)

    // End of utilities
    // ------------------------------------------------------------------------------------------------------
}
