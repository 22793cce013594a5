/*
 * Binds the progress layout's CircularProgressIndicator and its title and watermark text views,
 * under a ConstraintLayout root. inflate builds the layout and hands it to bind, which finds the
 * three views in order and throws on the first missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.lib.view.CircularProgressIndicator;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class ProgressBinding {
  private final ConstraintLayout rootView;

  public final CircularProgressIndicator progressIndicator;

  public final TextView titleText;

  public final TextView watermarkText;

  private ProgressBinding(ConstraintLayout rootView, CircularProgressIndicator progressIndicator,
      TextView titleText, TextView watermarkText) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
    this.titleText = titleText;
    this.watermarkText = watermarkText;
  }

  public static ProgressBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params during inflation. addView attaches the root only
    // when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressBinding bind(View rootView) {
    int id;
    // Each lookup sets id before searching, so a break reports that view. With titleText missing,
    // the message names titleText and watermarkText is not searched.
    missingId: {
      id = R.id.progressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.watermarkText;
      TextView watermarkText = ViewBindings.findChildViewById(rootView, id);
      if (watermarkText == null) {
        break missingId;
      }

      return new ProgressBinding((ConstraintLayout) rootView, progressIndicator, titleText,
          watermarkText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
