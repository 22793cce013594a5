/*
 * Shared base for exceptions that carry the fragment they concern.
 */
package app.fragment

import androidx.fragment.app.Fragment

abstract class BaseFragmentException(
    val fragment: Fragment,
    message: String?) : RuntimeException(message)
