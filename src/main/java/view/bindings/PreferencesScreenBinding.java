/*
 * Exposes a layout's two text views, four list items, subheadline and toolbar as typed fields,
 * beside its ConstraintLayout root. inflate produces the view tree, and bind resolves all eight
 * children by id. The binding is constructed only when every child is found; otherwise bind throws
 * with the resource name of the first missing view.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.lib.view.ActionBarToolbar;
import de.norlania.lib.view.ListItem;
import de.norlania.lib.view.ListItemSubheadline;
import androidx.viewbinding.ViewBindings;

public final class PreferencesScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ListItem firstItem;

  @NonNull
  public final ListItem secondItem;

  @NonNull
  public final ListItem thirdItem;

  @NonNull
  public final ListItem fourthItem;

  @NonNull
  public final ListItemSubheadline subheadline;

  @NonNull
  public final ActionBarToolbar toolbar;

  @NonNull
  public final TextView summaryText;

  private PreferencesScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleText, @NonNull ListItem firstItem, @NonNull ListItem secondItem,
      @NonNull ListItem thirdItem, @NonNull ListItem fourthItem,
      @NonNull ListItemSubheadline subheadline, @NonNull ActionBarToolbar toolbar,
      @NonNull TextView summaryText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
    this.thirdItem = thirdItem;
    this.fourthItem = fourthItem;
    this.subheadline = subheadline;
    this.toolbar = toolbar;
    this.summaryText = summaryText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferencesScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return this layout's root, which bind expects, while parent
    // still supplies layout params.
    View root = inflater.inflate(2131427356, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported
    int id;
    missingId: {
      id = 2131230730;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131231017;
      ListItem firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }

      id = 2131231018;
      ListItem secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }

      id = 2131231019;
      ListItem thirdItem = ViewBindings.findChildViewById(rootView, id);
      if (thirdItem == null) {
        break missingId;
      }

      id = 2131231020;
      ListItem fourthItem = ViewBindings.findChildViewById(rootView, id);
      if (fourthItem == null) {
        break missingId;
      }

      id = 2131231021;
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

      id = 2131231300;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; any other type throws ClassCastException.
      return new PreferencesScreenBinding((ConstraintLayout) rootView, titleText, firstItem,
          secondItem, thirdItem, fourthItem, subheadline, toolbar, summaryText);
    }
    // Only reached when a lookup returned null, with id left at the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
