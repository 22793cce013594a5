/*
 * Binds a ConstraintLayout screen made of a FormEditText, an image, a FrameLayout, a ListView and
 * an ActionBarToolbar. inflate produces the tree and calls bind. bind checks the five children in
 * the order written and builds the binding only when all exist. Otherwise it raises
 * NullPointerException with the resource name of the first absent child.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.lib.view.ActionBarToolbar;
import de.norlania.lib.view.FormEditText;

import androidx.viewbinding.ViewBindings;

public final class FormListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FormEditText formEditText;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ActionBarToolbar toolbar;

  private FormListBinding(@NonNull ConstraintLayout rootView,
                          @NonNull FormEditText formEditText, @NonNull ImageView imageView,
                          @NonNull FrameLayout frameLayout, @NonNull ListView listView,
                          @NonNull ActionBarToolbar toolbar) {
    this.rootView = rootView;
    this.formEditText = formEditText;
    this.imageView = imageView;
    this.frameLayout = frameLayout;
    this.listView = listView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters during inflation; it must be non-null if
    // attachToParent is true, because addView is called on it.
    View root = inflater.inflate(2131427366, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    // Suppose the FrameLayout is missing. The edit text and image lookups succeed, and id is left
    // at 2131230875. The error names that resource, and the ListView and toolbar are never looked
    // up.
    missingId: {
      id = 2131230873;
      FormEditText formEditText = ViewBindings.findChildViewById(rootView, id);
      if (formEditText == null) {
        break missingId;
      }

      id = 2131230874;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131230875;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131230876;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The toolbar id matches the value used by the list-with-toolbar bindings here.
      id = 2131231275;
      ActionBarToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a wrong root type surfaces as
      // ClassCastException.
      return new FormListBinding((ConstraintLayout) rootView, formEditText, imageView, frameLayout,
          listView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
