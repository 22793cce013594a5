/*
 * Abstract subtype of the fragment exception base, passing fragment and message through unchanged.
 */
package app.fragment

import androidx.fragment.app.Fragment

abstract class FragmentException(
    fragment: Fragment,
    message: String?) : BaseFragmentException(fragment, message)
