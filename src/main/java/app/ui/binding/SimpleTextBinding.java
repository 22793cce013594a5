/*
 * Wraps the simple_text layout's single label text view under a ConstraintLayout root; inflate
 * builds the layout and bind finds the label.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class SimpleTextBinding {
  private final ConstraintLayout rootView;

  public final TextView labelText;

  private SimpleTextBinding(ConstraintLayout rootView, TextView labelText) {
    this.rootView = rootView;
    this.labelText = labelText;
  }

  public static SimpleTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attachment is left to the addView below, which runs only when attachToParent is true and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.simple_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SimpleTextBinding bind(View rootView) {
    // With one required view no labeled block is needed; a missing labelText throws at once with
    // its resource name.
    int id = R.id.labelText;
    TextView labelText = ViewBindings.findChildViewById(rootView, id);
    if (labelText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SimpleTextBinding((ConstraintLayout) rootView, labelText);
  }
}
