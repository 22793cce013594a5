/*
 * Gives typed access to the views of the detail_card layout: a content layout, horizontal and
 * vertical dividers, and label and value text views. inflate builds the layout and hands its root
 * to bind. bind fails with a NullPointerException naming the first view, in lookup order, that the
 * root does not contain.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class DetailCardBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout contentLayout;

  public final View horizontalDivider;

  public final TextView valueText;

  public final View verticalDivider;

  public final TextView labelText;

  private DetailCardBinding(ConstraintLayout rootView, ConstraintLayout contentLayout,
      View horizontalDivider, TextView valueText, View verticalDivider, TextView labelText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.horizontalDivider = horizontalDivider;
    this.valueText = valueText;
    this.verticalDivider = verticalDivider;
    this.labelText = labelText;
  }

  public static DetailCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches by itself. A non-null parent only shapes layout params, and addView
    // runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.detail_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DetailCardBinding bind(View rootView) {
    int id;
    // Every failed lookup breaks to the single throw after the block, with id still set to the id
    // just tried, so the error names the first missing view in this order.
    missingId: {
      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.horizontalDivider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.verticalDivider;
      View verticalDivider = ViewBindings.findChildViewById(rootView, id);
      if (verticalDivider == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // Reached only if all five lookups succeeded; the root must be a ConstraintLayout or the
      // cast fails.
      return new DetailCardBinding((ConstraintLayout) rootView, contentLayout, horizontalDivider,
          valueText, verticalDivider, labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
