package app.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Thrown when a fragment is added to a container through the <fragment> tag.
 */
class FragmentContainerException(
    fragment: Fragment,
    private val container: ViewGroup?) : BaseFragmentException(
    fragment = fragment,
    message = "Attempting to use <fragment> tag to add fragment $fragment to container $container")
