/*
 * Binds a ConstraintLayout holding a TextView named deactivateButton, a ListView, a
 * ListItemSubheadline and an ActionBarToolbar. bind resolves those four in order. Success yields a
 * binding with every field non-null; failure throws with the resource name of the first absent id.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.lib.view.ActionBarToolbar;
import de.norlania.lib.view.ListItemSubheadline;

import androidx.viewbinding.ViewBindings;

public final class ListSubheadlineBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a TextView, so any TextView subclass under its id binds here; a view of another type
   * fails the cast in bind.
   */
  @NonNull
  public final TextView deactivateButton;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ListItemSubheadline subheadline;

  @NonNull
  public final ActionBarToolbar toolbar;

  private ListSubheadlineBinding(@NonNull ConstraintLayout rootView, @NonNull TextView deactivateButton,
                                 @NonNull ListView listView,
                                 @NonNull ListItemSubheadline subheadline,
                                 @NonNull ActionBarToolbar toolbar) {
    this.rootView = rootView;
    this.deactivateButton = deactivateButton;
    this.listView = listView;
    this.subheadline = subheadline;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSubheadlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSubheadlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent shapes layout parameters only. Attaching is done by addView, which needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(2131427413, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSubheadlineBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    missingId: {
      id = 2131230890;
      TextView deactivateButton = ViewBindings.findChildViewById(rootView, id);
      if (deactivateButton == null) {
        break missingId;
      }

      id = 2131231030;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = 2131231211;
      // The generic result is cast to ListItemSubheadline on assignment. A wrong view type throws
      // ClassCastException rather than the missing-view error.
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

      // The root cast comes last, after all four children are confirmed.
      return new ListSubheadlineBinding((ConstraintLayout) rootView, deactivateButton, listView,
          subheadline, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
