/*
 * Gives typed access to the views of the view_top_bottom_button layout, whose root is itself a
 * ConstraintLayout exposed both as the root and as container. inflate builds the layout and
 * optionally attaches it to a parent, then bind resolves the three child views by ID. If one is
 * missing, bind throws an exception naming the first missing ID.
 */
package be.zaltator.player.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.zaltator.player.ui.R;
import be.zaltator.player.ui.elements.Icon;

public final class ViewTopBottomButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Icon atomControlsButtonIcon;

  @NonNull
  public final View atomControlsButtonIndicatorBottom;

  @NonNull
  public final View atomControlsButtonIndicatorTop;

  @NonNull
  public final ConstraintLayout container;

  private ViewTopBottomButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull Icon atomControlsButtonIcon, @NonNull View atomControlsButtonIndicatorBottom,
      @NonNull View atomControlsButtonIndicatorTop, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.atomControlsButtonIcon = atomControlsButtonIcon;
    this.atomControlsButtonIndicatorBottom = atomControlsButtonIndicatorBottom;
    this.atomControlsButtonIndicatorTop = atomControlsButtonIndicatorTop;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTopBottomButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached hierarchy, and the caller must add getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTopBottomButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent, when given, only supplies layout params;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.view_top_bottom_button, parent, false);
    // Precondition: passing attachToParent as true requires a non-null parent, otherwise addView
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTopBottomButtonBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.atom_controls_button_icon;
      Icon atomControlsButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (atomControlsButtonIcon == null) {
        break missingId;
      }

      id = R.id.atom_controls_button_indicator_bottom;
      View atomControlsButtonIndicatorBottom = ViewBindings.findChildViewById(rootView, id);
      if (atomControlsButtonIndicatorBottom == null) {
        break missingId;
      }

      id = R.id.atom_controls_button_indicator_top;
      View atomControlsButtonIndicatorTop = ViewBindings.findChildViewById(rootView, id);
      if (atomControlsButtonIndicatorTop == null) {
        break missingId;
      }

      // findChildViewById does not search the root, so the root is taken directly as container.
      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ViewTopBottomButtonBinding((ConstraintLayout) rootView, atomControlsButtonIcon,
          atomControlsButtonIndicatorBottom, atomControlsButtonIndicatorTop, container);
    }
    // id still holds the ID whose lookup failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
