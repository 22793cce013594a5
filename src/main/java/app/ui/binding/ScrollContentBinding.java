/*
 * Binds the scroll_content layout's three text views under a ScrollView root, which getRoot
 * exposes. The one-argument inflate creates a detached layout, while the three-argument form may
 * attach it; both end in bind, which throws on the first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class ScrollContentBinding {
  private final ScrollView rootView;

  public final TextView titleText;

  public final TextView bodyText;

  public final TextView footerText;

  private ScrollContentBinding(ScrollView rootView, TextView titleText, TextView bodyText,
      TextView footerText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.bodyText = bodyText;
    this.footerText = footerText;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static ScrollContentBinding inflate(LayoutInflater inflater) {
    // Passing null with false means no layout params come from a parent and addView is never
    // reached.
    return inflate(inflater, null, false);
  }

  public static ScrollContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.scroll_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScrollContentBinding bind(View rootView) {
    int id;
    missingId: {
      // The titleText field is filled from the view whose id is primaryText, so the layout must
      // define primaryText, not titleText, or binding fails here.
      id = R.id.primaryText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.bodyText;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Requires the root to be a ScrollView.
      return new ScrollContentBinding((ScrollView) rootView, titleText, bodyText, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
