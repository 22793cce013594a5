/*
 * Binds a LinearLayout-rooted layout with two ListItem rows, a ListView and an ActionBarToolbar.
 * Either inflate overload ends in bind. bind finds the four children in a fixed order and throws
 * for the first one absent; otherwise every field is non-null.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norlania.lib.view.ActionBarToolbar;
import de.norlania.lib.view.ListItem;

import androidx.viewbinding.ViewBindings;

public final class DualListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListItem liftSecuringWithPassword;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ListItem secondItem;

  @NonNull
  public final ActionBarToolbar toolbar;

  private DualListItemBinding(@NonNull LinearLayout rootView, @NonNull ListItem liftSecuringWithPassword,
                              @NonNull ListView listView, @NonNull ListItem secondItem,
                              @NonNull ActionBarToolbar toolbar) {
    this.rootView = rootView;
    this.liftSecuringWithPassword = liftSecuringWithPassword;
    this.listView = listView;
    this.secondItem = secondItem;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DualListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by addView only on request. A null parent is fine
    // only while attachToParent is false.
    View root = inflater.inflate(2131427446, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualListItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    // The two ListItem rows share one type, so only their ids tell them apart. Swapping them in
    // the constructor call would still compile.
    missingId: {
      id = 2131231022;
      ListItem liftSecuringWithPassword = ViewBindings.findChildViewById(rootView, id);
      if (liftSecuringWithPassword == null) {
        break missingId;
      }

      id = 2131231031;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = 2131231172;
      ListItem secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }

      // The same id value, 2131231275, is looked up for the toolbar in the other toolbar bindings
      // here.
      id = 2131231275;
      ActionBarToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, after all four children are confirmed present.
      return new DualListItemBinding((LinearLayout) rootView, liftSecuringWithPassword, listView, secondItem,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
