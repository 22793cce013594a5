/*
 * Gathers the image_guidelines layout's background and logo images plus four guidelines named
 * contentBottom, contentEnd, contentStart and contentTop. inflate builds the layout and hands its
 * root to bind, which looks up each view by id and stops with an exception at the first missing
 * one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class ImageGuidelinesBinding {
  private final ConstraintLayout rootView;

  public final ImageView backgroundImage;

  public final ImageView logoImage;

  public final Guideline contentBottom;

  public final Guideline contentEnd;

  public final Guideline contentStart;

  public final Guideline contentTop;

  private ImageGuidelinesBinding(ConstraintLayout rootView, ImageView backgroundImage,
      ImageView logoImage, Guideline contentBottom, Guideline contentEnd,
      Guideline contentStart, Guideline contentTop) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.logoImage = logoImage;
    this.contentBottom = contentBottom;
    this.contentEnd = contentEnd;
    this.contentStart = contentStart;
    this.contentTop = contentTop;
  }

  public static ImageGuidelinesBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Parent, if given, only supplies layout params here. Attaching requires attachToParent true
    // and a non-null parent.
    View root = inflater.inflate(R.layout.image_guidelines, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageGuidelinesBinding bind(View rootView) {
    int id;
    // Guidelines are looked up like any other view and are required too. A layout lacking
    // contentTop fails after the other five lookups succeed, with id left at R.id.contentTop.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.contentBottom;
      Guideline contentBottom = ViewBindings.findChildViewById(rootView, id);
      if (contentBottom == null) {
        break missingId;
      }

      id = R.id.contentEnd;
      Guideline contentEnd = ViewBindings.findChildViewById(rootView, id);
      if (contentEnd == null) {
        break missingId;
      }

      id = R.id.contentStart;
      Guideline contentStart = ViewBindings.findChildViewById(rootView, id);
      if (contentStart == null) {
        break missingId;
      }

      id = R.id.contentTop;
      Guideline contentTop = ViewBindings.findChildViewById(rootView, id);
      if (contentTop == null) {
        break missingId;
      }

      // Reached only when all six views exist; the root must be a ConstraintLayout for the cast.
      return new ImageGuidelinesBinding((ConstraintLayout) rootView, backgroundImage, logoImage,
          contentBottom, contentEnd, contentStart, contentTop);
    }
    // The message carries the resource name rather than the numeric id, so it reads as the view's
    // id name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
