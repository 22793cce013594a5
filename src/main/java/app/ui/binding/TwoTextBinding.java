/*
 * Binds the two_text layout's title and subtitle text views under a LinearLayout root; inflate
 * builds the layout and bind finds both views, throwing on the first missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class TwoTextBinding {
  private final LinearLayout rootView;

  public final TextView titleText;

  public final TextView subtitleText;

  private TwoTextBinding(LinearLayout rootView, TextView titleText, TextView subtitleText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  public static TwoTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaches only through addView when attachToParent is true, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.two_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TwoTextBinding bind(View rootView) {
    int id;
    missingId: {
      // The fields are filled from the ids itemTitle and itemSubtitle, not from ids matching the
      // field names. A missing itemTitle ends binding before itemSubtitle is looked up.
      id = R.id.itemTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.itemSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new TwoTextBinding((LinearLayout) rootView, titleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
