/*
 * Binds a card layout whose root is a CardView, exposing that root both through getRoot and
 * through the public cardView field, along with four descendant views. inflate creates the tree
 * and hands it to bind. bind resolves the children in a fixed order and throws on the first one it
 * cannot find.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class CardItemBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout iconAndTextContainer;

  @NonNull
  public final View dividerView;

  private CardItemBinding(@NonNull CardView rootView, @NonNull ImageView imageView,
                          @NonNull TextView textView, @NonNull CardView cardView,
                          @NonNull ConstraintLayout iconAndTextContainer, @NonNull View dividerView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
    this.cardView = cardView;
    this.iconAndTextContainer = iconAndTextContainer;
    this.dividerView = dividerView;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent here only shapes layout parameters; attaching happens through addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(2131427401, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    // Any failed lookup jumps straight to the error path. Only the first missing id is reported,
    // even if later ones are also absent.
    missingId: {
      id = 2131230811;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131230813;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // This cast sits between lookups. With a root that is not a CardView, the image and text
      // lookups run first. ClassCastException is then thrown before the container and divider are
      // checked.
      CardView cardView = (CardView) rootView;

      id = 2131230990;
      ConstraintLayout iconAndTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconAndTextContainer == null) {
        break missingId;
      }

      id = 2131231171;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // cardView fills both the root and the cardView parameters, so both references name the same
      // object.
      return new CardItemBinding(cardView, imageView, textView, cardView, iconAndTextContainer, dividerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
