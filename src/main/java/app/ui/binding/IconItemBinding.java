/*
 * Binds the icon_item layout's divider, leading and trailing icons and label, found under a
 * ConstraintLayout root. inflate creates the layout and passes its root to bind, which fails on
 * the first view it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class IconItemBinding {
  private final ConstraintLayout rootView;

  public final View horizontalDivider;

  public final ImageView leadingIcon;

  public final ImageView trailingIcon;

  public final TextView labelText;

  private IconItemBinding(ConstraintLayout rootView, View horizontalDivider,
      ImageView leadingIcon, ImageView trailingIcon, TextView labelText) {
    this.rootView = rootView;
    this.horizontalDivider = horizontalDivider;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.labelText = labelText;
  }

  public static IconItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached and added afterwards only when asked, so the returned
    // binding wraps the same root either way.
    View root = inflater.inflate(R.layout.icon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IconItemBinding bind(View rootView) {
    int id;
    // Lookup order decides which id is reported when several views are missing. With both icons
    // absent, id stops at R.id.leadingIcon and the trailing icon is never checked.
    missingId: {
      id = R.id.horizontalDivider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.leadingIcon;
      ImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (leadingIcon == null) {
        break missingId;
      }

      id = R.id.trailingIcon;
      ImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trailingIcon == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ConstraintLayout.
      return new IconItemBinding((ConstraintLayout) rootView, horizontalDivider, leadingIcon,
          trailingIcon, labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
