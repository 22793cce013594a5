/*
 * Keeps typed references to the views of the checkable_item layout. inflate builds the layout and
 * passes its root to bind, which finds the check box, content layout, divider and both text views
 * by id in a fixed order and stops at the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class CheckableItemBinding {
  private final RelativeLayout rootView;

  public final CheckBox checkBox;

  public final ConstraintLayout contentLayout;

  public final View horizontalDivider;

  public final TextView valueText;

  public final TextView labelText;

  private CheckableItemBinding(RelativeLayout rootView, CheckBox checkBox,
      ConstraintLayout contentLayout, View horizontalDivider, TextView valueText,
      TextView labelText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.contentLayout = contentLayout;
    this.horizontalDivider = horizontalDivider;
    this.valueText = valueText;
    this.labelText = labelText;
  }

  public static CheckableItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Parent is passed only so it can supply layout params. Attachment happens through the
    // explicit addView below, which throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.checkable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CheckableItemBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found. If
    // checkBox exists but contentLayout does not, id holds R.id.contentLayout on exit.
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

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

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout root is not a RelativeLayout.
      return new CheckableItemBinding((RelativeLayout) rootView, checkBox, contentLayout,
          horizontalDivider, valueText, labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
