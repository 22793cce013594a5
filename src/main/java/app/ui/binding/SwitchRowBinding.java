/*
 * Binds the switch_row layout's divider, SwitchCompat and label under a LinearLayout root. inflate
 * creates the layout and passes its root to bind, which finds the three views in order and throws
 * on the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class SwitchRowBinding {
  private final LinearLayout rootView;

  public final View horizontalDivider;

  public final SwitchCompat switchView;

  public final TextView labelText;

  private SwitchRowBinding(LinearLayout rootView, View horizontalDivider, SwitchCompat switchView,
      TextView labelText) {
    this.rootView = rootView;
    this.horizontalDivider = horizontalDivider;
    this.switchView = switchView;
    this.labelText = labelText;
  }

  public static SwitchRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; addView adds it to parent only when attachToParent is true, which then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.switch_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SwitchRowBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.horizontalDivider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.switchView;
      // A view with this id that is not a SwitchCompat fails with ClassCastException here, not
      // with the missing-view message.
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new SwitchRowBinding((LinearLayout) rootView, horizontalDivider, switchView,
          labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
