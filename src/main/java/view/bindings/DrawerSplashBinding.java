/*
 * Binds a screen rooted in a DrawerLayout that holds a splash screen, a list with a scrolling
 * background, an off-canvas menu, a toolbar, a clock, two images and a text view. The one-argument
 * inflate forwards to the three-argument one, which inflates the tree and calls bind. bind
 * resolves the eight children in a fixed order and casts the root once. It either returns a
 * binding with every field non-null or throws for the first id it could not find. The root is
 * exposed both through getRoot and through the drawerLayout field.
 */
package view.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltatra.easyhome.customviews.ListViewWithScrollingBackground;
import com.teltatra.easyhome.customviews.LuminanceToolbar;

import de.norlania.lib.view.CircularProgressLoadingSplashscreen;
import de.norlania.lib.view.OffcanvasMenu;

import androidx.viewbinding.ViewBindings;

public final class DrawerSplashBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CircularProgressLoadingSplashscreen splashscreen;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ListViewWithScrollingBackground backgroundList;

  @NonNull
  public final OffcanvasMenu menu;

  @NonNull
  public final LuminanceToolbar toolbar;

  @NonNull
  public final TextClock clock;

  @NonNull
  public final ImageView startImage;

  @NonNull
  public final ImageView endImage;

  @NonNull
  public final TextView textView;

  private DrawerSplashBinding(@NonNull DrawerLayout rootView,
      @NonNull CircularProgressLoadingSplashscreen splashscreen,
      @NonNull DrawerLayout drawerLayout,
      @NonNull ListViewWithScrollingBackground backgroundList,
      @NonNull OffcanvasMenu menu, @NonNull LuminanceToolbar toolbar,
      @NonNull TextClock clock, @NonNull ImageView startImage,
      @NonNull ImageView endImage, @NonNull TextView textView) {
    this.rootView = rootView;
    this.splashscreen = splashscreen;
    this.drawerLayout = drawerLayout;
    this.backgroundList = backgroundList;
    this.menu = menu;
    this.toolbar = toolbar;
    this.clock = clock;
    this.startImage = startImage;
    this.endImage = endImage;
    this.textView = textView;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root gets no parent layout parameters and
    // stays detached until the caller places getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching. The manual addView below requires
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(2131427389, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerSplashBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    missingId: {
      id = 2131230871;
      // findChildViewById is generic, so this assignment casts the result to
      // CircularProgressLoadingSplashscreen. A view found under this id but of another type throws
      // ClassCastException here instead of reaching the missing-view path.
      CircularProgressLoadingSplashscreen splashscreen =
          ViewBindings.findChildViewById(rootView, id);
      if (splashscreen == null) {
        break missingId;
      }

      // The root is cast right after the first lookup. A root that is not a DrawerLayout fails
      // with ClassCastException once the splash screen is found, before the other seven ids are
      // checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = 2131230986;
      ListViewWithScrollingBackground backgroundList =
          ViewBindings.findChildViewById(rootView, id);
      if (backgroundList == null) {
        break missingId;
      }

      id = 2131231080;
      OffcanvasMenu menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = 2131231275;
      LuminanceToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131231276;
      TextClock clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = 2131231277;
      ImageView startImage = ViewBindings.findChildViewById(rootView, id);
      if (startImage == null) {
        break missingId;
      }

      id = 2131231278;
      ImageView endImage = ViewBindings.findChildViewById(rootView, id);
      if (endImage == null) {
        break missingId;
      }

      id = 2131231279;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // drawerLayout fills both the root and the drawerLayout parameters, so both fields refer to
      // the same view.
      return new DrawerSplashBinding(drawerLayout, splashscreen, drawerLayout, backgroundList,
          menu, toolbar, clock, startImage, endImage, textView);
    }
    // getResourceName turns the numeric id left by the last attempted lookup into a resource name
    // for the message. For example, a missing clock leaves id at 2131231276.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
