/*
 * Binds a LinearLayout form holding a SegmentedButtonActionBar, two FormEditText fields and an
 * inner LinearLayout. bind resolves them in order and passes them to the constructor in its
 * parameter order, which differs from the field declaration order. It throws for the first missing
 * id.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norlania.lib.view.FormEditText;
import de.norlania.lib.view.SegmentedButtonActionBar;

import androidx.viewbinding.ViewBindings;

public final class SegmentedFormBinding2 {
  @NonNull
  private final LinearLayout rootView;

  /**
   * firstEditText and secondEditText share a type, so only their ids, 2131230942 and 2131230943,
   * keep them apart.
   */
  @NonNull
  public final FormEditText firstEditText;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final SegmentedButtonActionBar segmentedBar;

  @NonNull
  public final FormEditText secondEditText;

  /**
   * Parameters arrive as segmentedBar, firstEditText, secondEditText, layout. Each assignment
   * below goes by name, so the differing field order has no effect.
   */
  private SegmentedFormBinding2(@NonNull LinearLayout rootView,
                                @NonNull SegmentedButtonActionBar segmentedBar,
                                @NonNull FormEditText firstEditText,
                                @NonNull FormEditText secondEditText,
                                @NonNull LinearLayout layout) {
    this.rootView = rootView;
    this.firstEditText = firstEditText;
    this.layout = layout;
    this.segmentedBar = segmentedBar;
    this.secondEditText = secondEditText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SegmentedFormBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SegmentedFormBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout parameters only; addView attaches the root when asked and requires
    // a non-null parent.
    View root = inflater.inflate(2131427453, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SegmentedFormBinding2 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    missingId: {
      id = 2131230777;
      SegmentedButtonActionBar segmentedBar =
          ViewBindings.findChildViewById(rootView, id);
      if (segmentedBar == null) {
        break missingId;
      }

      id = 2131230942;
      FormEditText firstEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstEditText == null) {
        break missingId;
      }

      id = 2131230943;
      FormEditText secondEditText = ViewBindings.findChildViewById(rootView, id);
      if (secondEditText == null) {
        break missingId;
      }

      id = 2131231111;
      // The inner layout is a LinearLayout like the root but is looked up as a separate descendant
      // by its own id.
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      // The root is cast only after all four children are found.
      return new SegmentedFormBinding2((LinearLayout) rootView, segmentedBar, firstEditText,
          secondEditText, layout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
