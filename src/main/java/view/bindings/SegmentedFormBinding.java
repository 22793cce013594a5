/*
 * Binds a layout with a segmented button bar and a form edit text to typed fields, either by
 * inflating it or from an existing root. bind throws, naming the first of the two that is missing.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.lib.view.FormEditText;
import de.norlania.lib.view.SegmentedButtonActionBar;
import androidx.viewbinding.ViewBindings;

public final class SegmentedFormBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SegmentedButtonActionBar segmentedBar;

  @NonNull
  public final FormEditText formEditText;

  private SegmentedFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull SegmentedButtonActionBar segmentedBar, @NonNull FormEditText formEditText) {
    this.rootView = rootView;
    this.segmentedBar = segmentedBar;
    this.formEditText = formEditText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SegmentedFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SegmentedFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attachToRoot is false. An attachToParent of true needs a
    // non-null parent.
    View root = inflater.inflate(2131427364, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SegmentedFormBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported
    int id;
    missingId: {
      id = 2131230777;
      SegmentedButtonActionBar segmentedBar =
          ViewBindings.findChildViewById(rootView, id);
      if (segmentedBar == null) {
        break missingId;
      }

      id = 2131230937;
      FormEditText formEditText = ViewBindings.findChildViewById(rootView, id);
      if (formEditText == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a ConstraintLayout.
      return new SegmentedFormBinding((ConstraintLayout) rootView, segmentedBar, formEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
