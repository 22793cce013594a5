/*
 * Wraps an inflated button panel and exposes its required child views as public final fields.
 * inflate always inflates detached, adds the result to the parent only when asked, then hands the
 * panel root to bind. bind looks up each child by id in a fixed order and stops at the first
 * lookup that returns null. Because id keeps the last id tried, the thrown message names the view
 * that was missing. The FrameLayout cast runs only after all lookups succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

/**
 * Binds R.layout.button_panel with a FrameLayout root. All eight children are required, including
 * the Space.
 */
public final class ButtonPanelBinding {
  /**
   * Held as the concrete FrameLayout type produced by the cast in bind.
   */
  private final FrameLayout rootView;

  public final Button firstButton;

  public final View horizontalDivider;

  public final Button secondButton;

  public final TextView messageText;

  public final ImageView topIcon;

  public final ImageView bottomIcon;

  public final Space middleSpace;

  public final View bottomDivider;

  private ButtonPanelBinding(FrameLayout rootView, Button firstButton, View horizontalDivider,
      Button secondButton, TextView messageText, ImageView topIcon, ImageView bottomIcon,
      Space middleSpace, View bottomDivider) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.horizontalDivider = horizontalDivider;
    this.secondButton = secondButton;
    this.messageText = messageText;
    this.topIcon = topIcon;
    this.bottomIcon = bottomIcon;
    this.middleSpace = middleSpace;
    this.bottomDivider = bottomDivider;
  }

  /**
   * attachToParent true with a null parent fails at addView, after inflation has already happened.
   */
  public static ButtonPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes inflate return the panel's own root rather than the parent, so bind
    // always receives the FrameLayout even when attachToParent is true.
    View root = inflater.inflate(R.layout.button_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ButtonPanelBinding bind(View rootView) {
    // Declared outside the labeled block so its last assigned value survives the break. For
    // example, if the topIcon lookup fails, id still holds R.id.topIcon when the throw runs.
    int id;
    // Every break missingId skips the return at the end of this block and falls through to the
    // throw below it.
    missingId: {
      // firstButton is read from R.id.primaryText, so that id must stay on the first button in
      // this layout.
      id = R.id.primaryText;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      // horizontalDivider comes from R.id.buttonDivider. bottomDivider below uses a different id.
      id = R.id.buttonDivider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.secondButton;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.topIcon;
      ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = R.id.bottomIcon;
      ImageView bottomIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomIcon == null) {
        break missingId;
      }

      id = R.id.middleSpace;
      Space middleSpace = ViewBindings.findChildViewById(rootView, id);
      if (middleSpace == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // A root that is not a FrameLayout but has all eight children fails here with a
      // ClassCastException, not with the missing-view message.
      return new ButtonPanelBinding((FrameLayout) rootView, firstButton, horizontalDivider,
          secondButton, messageText, topIcon, bottomIcon, middleSpace, bottomDivider);
    }
    // Names the first missing id in the order the lookups run.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName rather than the raw integer
    // id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
