/*
 * Inflates or wraps the finish-login layout and exposes its cancel button, web view and two
 * progress bars as final fields. inflate never lets the inflater attach the view and adds the root
 * itself when asked; bind then looks up each child by ID and stops at the first one missing.
 */
package be.zaltator.login.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.zaltator.login.ui.R;

/**
 * Binds activity_finish_login, whose root must be a FrameLayout.
 */
public final class ActivityFinishLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton vrtloginButtonCancel;

  @NonNull
  public final WebView vrtloginFinishWebview;

  @NonNull
  public final ProgressBar vrtloginInitProgress;

  @NonNull
  public final ProgressBar vrtloginWebProggress;

  private ActivityFinishLoginBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton vrtloginButtonCancel,
      @NonNull WebView vrtloginFinishWebview,
      @NonNull ProgressBar vrtloginInitProgress,
      @NonNull ProgressBar vrtloginWebProggress) {
    this.rootView = rootView;
    this.vrtloginButtonCancel = vrtloginButtonCancel;
    this.vrtloginFinishWebview = vrtloginFinishWebview;
    this.vrtloginInitProgress = vrtloginInitProgress;
    this.vrtloginWebProggress = vrtloginWebProggress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFinishLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes of the XML root are not resolved against any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFinishLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout's own root, which bind
    // casts; when attaching, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.activity_finish_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFinishLoginBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // The labeled block lets each failed lookup break out to the throw below with id still holding
    // the missing view's ID; reaching the return skips that throw.
    missingId: {
      id = R.id.vrtlogin_button_cancel;
      ImageButton vrtloginButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginButtonCancel == null) {
        break missingId;
      }

      id = R.id.vrtlogin_finish_webview;
      WebView vrtloginFinishWebview = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginFinishWebview == null) {
        break missingId;
      }

      id = R.id.vrtlogin_init_progress;
      ProgressBar vrtloginInitProgress = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginInitProgress == null) {
        break missingId;
      }

      id = R.id.vrtlogin_web_proggress;
      ProgressBar vrtloginWebProggress = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginWebProggress == null) {
        break missingId;
      }

      // A root of another type fails here with ClassCastException rather than with the
      // missing-view error.
      return new ActivityFinishLoginBinding((FrameLayout) rootView, vrtloginButtonCancel, vrtloginFinishWebview,
          vrtloginInitProgress, vrtloginWebProggress);
    }
    // getResourceName gives the package:type/entry form, for example a name ending in
    // id/vrtlogin_web_proggress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
