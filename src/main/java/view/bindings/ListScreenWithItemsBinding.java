/*
 * Wraps a layout with two list items, a subheadline, a ListView and a toolbar in typed fields, so
 * callers need no per-view lookups. inflate creates the tree and passes it to bind. bind succeeds
 * only when all five children exist below the root; otherwise it throws with the missing view's
 * resource name.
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

public final class ListScreenWithItemsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListItem firstItem;

  @NonNull
  public final ListItem secondItem;

  @NonNull
  public final ListItemSubheadline subheadline;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ActionBarToolbar toolbar;

  private ListScreenWithItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListItem firstItem, @NonNull ListItem secondItem,
      @NonNull ListItemSubheadline subheadline, @NonNull ListView listView,
      @NonNull ActionBarToolbar toolbar) {
    this.rootView = rootView;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
    this.subheadline = subheadline;
    this.listView = listView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenWithItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListScreenWithItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root rather than parent is returned because attachToRoot is false. Attaching
    // follows only when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(2131427363, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenWithItemsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported
    int id;
    missingId: {
      id = 2131230936;
      ListItem firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }

      id = 2131230963;
      ListItem secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }

      id = 2131231129;
      ListItemSubheadline subheadline =
          ViewBindings.findChildViewById(rootView, id);
      if (subheadline == null) {
        break missingId;
      }

      id = 2131231130;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = 2131231275;
      ActionBarToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other type throws ClassCastException.
      return new ListScreenWithItemsBinding((ConstraintLayout) rootView, firstItem, secondItem,
          subheadline, listView, toolbar);
    }
    // Reached only by a break out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
