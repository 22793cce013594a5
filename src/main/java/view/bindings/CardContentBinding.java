/*
 * Holds typed references to four descendant views of one fixed layout and to its ConstraintLayout
 * root. inflate builds the view tree and passes it to bind. bind looks up each child by id in a
 * fixed order. It then either returns a binding whose fields are all non-null or throws, naming
 * the first id it could not find. All fields are final and set once by the private constructor.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class CardContentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View content;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ConstraintLayout iconAndTextContainer;

  private CardContentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
                             @NonNull TextView textView, @NonNull ConstraintLayout iconAndTextContainer,
                             @NonNull View content) {
    this.rootView = rootView;
    this.content = content;
    this.imageView = imageView;
    this.textView = textView;
    this.iconAndTextContainer = iconAndTextContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply only layout parameters without attaching the root.
    // Attaching is left to addView below, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(2131427403, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardContentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    // A null lookup breaks out of this block, skipping the return and falling through to the throw
    // below. id still holds the failed lookup. For example, if the text view is absent, id is
    // 2131230813 and that resource is reported.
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

      id = 2131230990;
      ConstraintLayout iconAndTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconAndTextContainer == null) {
        break missingId;
      }

      id = 2131231105;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The root is cast only after all four children are found. A root that is not a
      // ConstraintLayout therefore throws ClassCastException rather than the missing-view error.
      return new CardContentBinding((ConstraintLayout) rootView, imageView, textView, iconAndTextContainer,
          content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
