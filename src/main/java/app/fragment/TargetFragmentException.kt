/*
 * Unchecked exception whose message names the fragment whose target fragment was requested.
 */
package app.fragment

import androidx.fragment.app.Fragment

class TargetFragmentException(
    fragment: Fragment) : FragmentException(
    fragment = fragment,
    message = "Attempting to get target fragment from fragment $fragment") {
}
