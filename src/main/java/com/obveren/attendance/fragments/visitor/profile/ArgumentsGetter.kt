package com.obveren.attendance.fragments.visitor.profile

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * Supplies the fragment's arguments and fails fast when they are null.
 */
public class ArgumentsGetter(private final val fragment: Fragment) : () -> Bundle {
  public override fun invoke(): Bundle = fragment.arguments
      ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
