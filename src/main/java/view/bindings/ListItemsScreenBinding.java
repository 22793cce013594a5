/*
 * Binds a layout holding a list item, a subheadline, a toolbar and a ListView to typed fields,
 * either by inflating it or from an existing root view. bind requires all four children and
 * throws, naming the first one it cannot find.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.lib.view.ActionBarToolbar;
import de.norlania.lib.view.ListItem;
import de.norlania.lib.view.ListItemSubheadline;
import androidx.viewbinding.ViewBindings;

public final class ListItemsScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListItem firstItem;

  @NonNull
  public final ListItemSubheadline subheadline;

  @NonNull
  public final ActionBarToolbar toolbar;

  @NonNull
  public final ListView listView;

  private ListItemsScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListItem firstItem, @NonNull ListItemSubheadline subheadline,
      @NonNull ActionBarToolbar toolbar, @NonNull ListView listView) {
    this.rootView = rootView;
    this.firstItem = firstItem;
    this.subheadline = subheadline;
    this.toolbar = toolbar;
    this.listView = listView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is this layout's root. Adding it to
    // parent, which must then be non-null, happens only when attachToParent is true.
    View root = inflater.inflate(2131427359, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemsScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported
    int id;
    missingId: {
      id = 2131230799;
      ListItem firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }

      id = 2131231213;
      ListItemSubheadline subheadline =
          ViewBindings.findChildViewById(rootView, id);
      if (subheadline == null) {
        break missingId;
      }

      id = 2131231275;
      ActionBarToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131231313;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ListItemsScreenBinding((ConstraintLayout) rootView, firstItem, subheadline,
          toolbar, listView);
    }
    // id still holds the id whose lookup returned null; for example, it is 2131231275 when only
    // the toolbar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
