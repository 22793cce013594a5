/*
 * Inflates or binds one layout and exposes its twelve required child views (list items, switches,
 * text and a toolbar) as final fields beside the ConstraintLayout root. inflate builds the view
 * tree and hands it to bind. bind looks up every child by resource id and builds the binding only
 * when all are present. Otherwise it throws with the resource name of the first missing view, so a
 * layout change that drops or renames one of these views surfaces as soon as the screen is bound.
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
import de.norlania.lib.view.ListItemWithIcon;
import de.norlania.lib.view.ListItemWithSwitch;
import androidx.viewbinding.ViewBindings;

public final class FormScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListItemWithIcon firstIcon;

  @NonNull
  public final ListItemWithIcon secondIcon;

  @NonNull
  public final ListItemSubheadline firstSubheadline;

  @NonNull
  public final ListItemSubheadline secondSubheadline;

  @NonNull
  public final TextView noSimCardFoundWarning;

  @NonNull
  public final ListItemWithSwitch onOffSwitchFirstSim;

  @NonNull
  public final ListItemWithSwitch secondSwitch;

  @NonNull
  public final ListItem firstItem;

  @NonNull
  public final ListItem secondItem;

  @NonNull
  public final ListItemSubheadline firstText;

  @NonNull
  public final ListItemSubheadline secondText;

  @NonNull
  public final ActionBarToolbar toolbar;

  private FormScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListItemWithIcon firstIcon, @NonNull ListItemWithIcon secondIcon,
      @NonNull ListItemSubheadline firstSubheadline,
      @NonNull ListItemSubheadline secondSubheadline, @NonNull TextView noSimCardFoundWarning,
      @NonNull ListItemWithSwitch onOffSwitchFirstSim, @NonNull ListItemWithSwitch secondSwitch,
      @NonNull ListItem firstItem, @NonNull ListItem secondItem,
      @NonNull ListItemSubheadline firstText,
      @NonNull ListItemSubheadline secondText, @NonNull ActionBarToolbar toolbar) {
    this.rootView = rootView;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.firstSubheadline = firstSubheadline;
    this.secondSubheadline = secondSubheadline;
    this.noSimCardFoundWarning = noSimCardFoundWarning;
    this.onOffSwitchFirstSim = onOffSwitchFirstSim;
    this.secondSwitch = secondSwitch;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
    this.firstText = firstText;
    this.secondText = secondText;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so inflate returns the layout's own
    // root, which bind needs, while parent still supplies layout params. Attaching is done
    // separately below.
    View root = inflater.inflate(2131427362, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported
    int id;
    missingId: {
      id = 2131230926;
      ListItemWithIcon firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = 2131230927;
      ListItemWithIcon secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = 2131230949;
      ListItemSubheadline firstSubheadline =
          ViewBindings.findChildViewById(rootView, id);
      if (firstSubheadline == null) {
        break missingId;
      }

      id = 2131230950;
      ListItemSubheadline secondSubheadline =
          ViewBindings.findChildViewById(rootView, id);
      if (secondSubheadline == null) {
        break missingId;
      }

      id = 2131231053;
      TextView noSimCardFoundWarning = ViewBindings.findChildViewById(rootView, id);
      if (noSimCardFoundWarning == null) {
        break missingId;
      }

      id = 2131231099;
      ListItemWithSwitch onOffSwitchFirstSim =
          ViewBindings.findChildViewById(rootView, id);
      if (onOffSwitchFirstSim == null) {
        break missingId;
      }

      id = 2131231100;
      ListItemWithSwitch secondSwitch =
          ViewBindings.findChildViewById(rootView, id);
      if (secondSwitch == null) {
        break missingId;
      }

      id = 2131231116;
      ListItem firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }

      id = 2131231117;
      ListItem secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }

      id = 2131231167;
      ListItemSubheadline firstText =
          ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131231168;
      ListItemSubheadline secondText =
          ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = 2131231275;
      ActionBarToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FormScreenBinding((ConstraintLayout) rootView, firstIcon, secondIcon,
          firstSubheadline, secondSubheadline, noSimCardFoundWarning, onOffSwitchFirstSim, secondSwitch, firstItem,
          secondItem, firstText, secondText, toolbar);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
