/*
 * Shows a date picker dialog that opens on a date taken from a navigation argument and passes the
 * chosen date to the activity's HomeActivityViewModel as a string. onCreate binds the view model
 * before any date can be set, and onDateSet builds the same layout that onCreateDialog parses.
 */
package com.obveren.attendance.fragments.visitor

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.navArgs
import app.ui.datepicker.DatePickerFragmentArgs
import app.home.state.HomeActivityViewModel
import com.obveren.attendance.R

class DatePickerFragment : DialogFragment(),
    DatePickerDialog.OnDateSetListener {
    private val args: NavArgsLazy<DatePickerFragmentArgs> = navArgs()
    lateinit var viewModel: HomeActivityViewModel
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // selectedDate is expected as "yyyy-MM-dd"
        val (year, month, day) = args.value.selectedDate.split('-')
            .map { it.toInt() }
        // The dialog takes zero-based months, so a selectedDate month of "03" opens at month index
        // 2.
        return DatePickerDialog(
            requireActivity(),
            R.style.MaterialDatePicker,
            this,
            year, month.minus(1), day
        ).also {
            // Limits selection to the current moment, so no future day can be picked.
            it.datePicker.maxDate = System.currentTimeMillis()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, so the date set here goes to that activity's
        // shared instance.
        viewModel = ViewModelProvider(requireActivity())[HomeActivityViewModel::class.java]
    }

    /**
     * Turns the zero-based month back into a calendar month and zero-pads each part, e.g. year
     * 987, month 0, day 7 gives "0987-01-07".
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        "${year.toString().padStart(4,'0')}-${month.plus(1)
            .toString().padStart(2,'0')}-${dayOfMonth.toString().padStart(2,'0')}".apply {
                viewModel.setDate(this)
        }
    }

    override fun onStart() {
        super.onStart()
    }
}
