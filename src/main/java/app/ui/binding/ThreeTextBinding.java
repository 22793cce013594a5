/*
 * Binds the three_text layout's three text views under a LinearLayout root, which getRoot returns.
 * Either inflate form ends in bind, which finds the views in order and throws on the first
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class ThreeTextBinding {
  private final LinearLayout rootView;

  public final TextView topText;

  public final TextView bottomText;

  public final TextView rightText;

  private ThreeTextBinding(LinearLayout rootView, TextView topText, TextView bottomText,
      TextView rightText) {
    this.rootView = rootView;
    this.topText = topText;
    this.bottomText = bottomText;
    this.rightText = rightText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ThreeTextBinding inflate(LayoutInflater inflater) {
    // A null parent with false gives a detached root and skips addView.
    return inflate(inflater, null, false);
  }

  public static ThreeTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.three_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ThreeTextBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.topText;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.bottomText;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      // The rightText field is read from the view with id labelText, so the layout must use that
      // id for it.
      id = R.id.labelText;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      return new ThreeTextBinding((LinearLayout) rootView, topText, bottomText, rightText);
    }
    // If topText is missing, id is still R.id.topText here and the message names it; later views
    // are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
