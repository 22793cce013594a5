/*
 * Wires up the list_screen layout, the largest set here. It holds two FullHeightListView lists,
 * each with a header icon, plus a content container, a list container, a title, divider6 and
 * scrollView5, all under a ConstraintLayout root. inflate builds the layout and passes its root to
 * bind. bind checks the nine views one at a time in declared order and throws on the first one
 * absent, so a partial binding is never returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.lib.view.FullHeightListView;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class ListScreenBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout contentContainer;

  public final ImageView firstListHeaderIcon;

  public final FullHeightListView firstListView;

  public final ImageView secondListHeaderIcon;

  public final FullHeightListView secondListView;

  public final View divider6;

  public final TextView itemsTitle;

  public final ConstraintLayout listContainer;

  public final ScrollView scrollView5;

  private ListScreenBinding(ConstraintLayout rootView, LinearLayout contentContainer,
      ImageView firstListHeaderIcon, FullHeightListView firstListView,
      ImageView secondListHeaderIcon, FullHeightListView secondListView, View divider6,
      TextView itemsTitle, ConstraintLayout listContainer, ScrollView scrollView5) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.firstListHeaderIcon = firstListHeaderIcon;
    this.firstListView = firstListView;
    this.secondListHeaderIcon = secondListHeaderIcon;
    this.secondListView = secondListView;
    this.divider6 = divider6;
    this.itemsTitle = itemsTitle;
    this.listContainer = listContainer;
    this.scrollView5 = scrollView5;
  }

  public static ListScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching. When attachToParent is true the root is added to parent
    // afterwards, so parent must not be null then.
    View root = inflater.inflate(R.layout.list_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListScreenBinding bind(View rootView) {
    int id;
    // Nine lookups share one exit, and each sets id first, so on a break id names the failing
    // view. For example, if everything through secondListView exists but divider6 does not, the
    // message names divider6, and itemsTitle, listContainer and scrollView5 are never looked up.
    missingId: {
      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.firstListHeaderIcon;
      ImageView firstListHeaderIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstListHeaderIcon == null) {
        break missingId;
      }

      id = R.id.firstListView;
      // The result is typed by inference from the variable, so a view with this id but of another
      // type fails with ClassCastException rather than returning null.
      FullHeightListView firstListView = ViewBindings.findChildViewById(rootView, id);
      if (firstListView == null) {
        break missingId;
      }

      id = R.id.secondListHeaderIcon;
      ImageView secondListHeaderIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondListHeaderIcon == null) {
        break missingId;
      }

      id = R.id.secondListView;
      FullHeightListView secondListView = ViewBindings.findChildViewById(rootView, id);
      if (secondListView == null) {
        break missingId;
      }

      id = R.id.divider6;
      View divider6 = ViewBindings.findChildViewById(rootView, id);
      if (divider6 == null) {
        break missingId;
      }

      id = R.id.itemsTitle;
      TextView itemsTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemsTitle == null) {
        break missingId;
      }

      id = R.id.listContainer;
      ConstraintLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.scrollView5;
      ScrollView scrollView5 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView5 == null) {
        break missingId;
      }

      // All nine views were found; the cast requires a ConstraintLayout root.
      return new ListScreenBinding((ConstraintLayout) rootView, contentContainer,
          firstListHeaderIcon, firstListView, secondListHeaderIcon, secondListView, divider6,
          itemsTitle, listContainer, scrollView5);
    }
    // Resolving the name keeps the error readable when many ids could be at fault.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
