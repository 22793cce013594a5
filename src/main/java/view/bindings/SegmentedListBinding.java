/*
 * Binds a LinearLayout holding a SegmentedButtonActionBar, a TextView and an AppEditListView.
 * inflate builds the tree and calls bind. bind looks up the three children in order and returns a
 * fully populated binding. Otherwise it throws with the resource name of the first one absent.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltatra.easyhome.customviews.AppEditListView;

import de.norlania.lib.view.SegmentedButtonActionBar;

import androidx.viewbinding.ViewBindings;

public final class SegmentedListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SegmentedButtonActionBar segmentedBar;

  @NonNull
  public final TextView textView;

  @NonNull
  public final AppEditListView appEditListView;

  private SegmentedListBinding(@NonNull LinearLayout rootView,
      @NonNull SegmentedButtonActionBar segmentedBar, @NonNull TextView textView,
      @NonNull AppEditListView appEditListView) {
    this.rootView = rootView;
    this.segmentedBar = segmentedBar;
    this.textView = textView;
    this.appEditListView = appEditListView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SegmentedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SegmentedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves the root unattached; addView attaches it on request, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(2131427390, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SegmentedListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    missingId: {
      // This segmented bar id is the same value used by the segmented form binding, so both
      // layouts share it.
      id = 2131230777;
      SegmentedButtonActionBar segmentedBar =
          ViewBindings.findChildViewById(rootView, id);
      if (segmentedBar == null) {
        break missingId;
      }

      id = 2131230840;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131230928;
      // The generic lookup result is cast to AppEditListView on assignment; a view of another type
      // here throws ClassCastException.
      AppEditListView appEditListView = ViewBindings.findChildViewById(rootView, id);
      if (appEditListView == null) {
        break missingId;
      }

      // The LinearLayout cast happens last, after all three children are confirmed present.
      return new SegmentedListBinding((LinearLayout) rootView, segmentedBar, textView,
          appEditListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
