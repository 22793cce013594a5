/*
 * Collects the views of the header_panel layout under a LinearLayout root: a title and subtitle,
 * two frame panels and a linear panel container, all found by id. inflate builds the layout and
 * calls bind, which checks each view in order and throws on the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltatra.easyhome.R;
import androidx.viewbinding.ViewBindings;

public final class HeaderPanelBinding {
  private final LinearLayout rootView;

  public final TextView headerTitle;

  public final TextView headerSubtitle;

  public final FrameLayout infoPanel;

  public final FrameLayout latestPanel;

  public final LinearLayout panelContainer;

  private HeaderPanelBinding(LinearLayout rootView, TextView headerTitle,
      TextView headerSubtitle, FrameLayout infoPanel, FrameLayout latestPanel,
      LinearLayout panelContainer) {
    this.rootView = rootView;
    this.headerTitle = headerTitle;
    this.headerSubtitle = headerSubtitle;
    this.infoPanel = infoPanel;
    this.latestPanel = latestPanel;
    this.panelContainer = panelContainer;
  }

  public static HeaderPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true the caller must give a non-null parent, since addView is called on
    // it directly.
    View root = inflater.inflate(R.layout.header_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HeaderPanelBinding bind(View rootView) {
    int id;
    // Leaving this block by break means a lookup failed. Falling out the end cannot happen,
    // because the block returns once all views are found.
    missingId: {
      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.headerSubtitle;
      TextView headerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (headerSubtitle == null) {
        break missingId;
      }

      id = R.id.infoPanel;
      FrameLayout infoPanel = ViewBindings.findChildViewById(rootView, id);
      if (infoPanel == null) {
        break missingId;
      }

      id = R.id.latestPanel;
      FrameLayout latestPanel = ViewBindings.findChildViewById(rootView, id);
      if (latestPanel == null) {
        break missingId;
      }

      id = R.id.panelContainer;
      LinearLayout panelContainer = ViewBindings.findChildViewById(rootView, id);
      if (panelContainer == null) {
        break missingId;
      }

      return new HeaderPanelBinding((LinearLayout) rootView, headerTitle, headerSubtitle,
          infoPanel, latestPanel, panelContainer);
    }
    // The resource name has the form package:id/entry. For example, a missing infoPanel yields a
    // message ending in id/infoPanel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
