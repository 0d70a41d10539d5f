/*
 * Wraps the login layout's views as final fields. inflate builds the view tree without attaching
 * it, adds it to a parent when asked and hands it to bind. bind fetches fifteen children by ID in
 * a fixed order and throws naming the first one absent. The container field is filled by casting
 * the root instead of searching for it.
 */
package be.zaltator.login.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.zaltator.login.ui.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds activity_login, whose root must be a CoordinatorLayout (the Snackbar anchor). getRoot and
 * vrtloginLayoutContainer both return that same root object.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout, so bind casts the view it is given and throws ClassCastException
   * for any other root type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout linearlayout;

  @NonNull
  public final LinearLayout loginButtonsContainer;

  @NonNull
  public final ImageButton vrtloginButtonBack;

  @NonNull
  public final Button vrtloginButtonEmailpass;

  @NonNull
  public final Button vrtloginButtonLoginemail;

  @NonNull
  public final Button vrtloginButtonPasswordforgotton;

  @NonNull
  public final EditText vrtloginEditEmail;

  /**
   * Paired with vrtloginInputPassword: the edit text holds the typed value, and the
   * TextInputLayout is the wrapper that can show an error.
   */
  @NonNull
  public final EditText vrtloginEditPassword;

  @NonNull
  public final LinearLayout vrtloginEmailPasswordContainer;

  @NonNull
  public final LinearLayout vrtloginInputContainer;

  /**
   * The Material wrapper around the email field; vrtloginEditEmail is looked up on its own, so
   * both need their own IDs in the layout.
   */
  @NonNull
  public final TextInputLayout vrtloginInputEmail;

  @NonNull
  public final TextInputLayout vrtloginInputPassword;

  @NonNull
  public final CoordinatorLayout vrtloginLayoutContainer;

  @NonNull
  public final ProgressBar vrtloginLoginProgress;

  @NonNull
  public final TextView vrtloginTextMoreinfo;

  @NonNull
  public final Button vrtlognButtonRegister;

  /**
   * Private, so instances come only from bind, which has checked every argument for null first;
   * this backs the NonNull marks.
   */
  private ActivityLoginBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout linearlayout,
      @NonNull LinearLayout loginButtonsContainer,
      @NonNull ImageButton vrtloginButtonBack,
      @NonNull Button vrtloginButtonEmailpass,
      @NonNull Button vrtloginButtonLoginemail,
      @NonNull Button vrtloginButtonPasswordforgotton,
      @NonNull EditText vrtloginEditEmail,
      @NonNull EditText vrtloginEditPassword,
      @NonNull LinearLayout vrtloginEmailPasswordContainer,
      @NonNull LinearLayout vrtloginInputContainer,
      @NonNull TextInputLayout vrtloginInputEmail,
      @NonNull TextInputLayout vrtloginInputPassword,
      @NonNull CoordinatorLayout vrtloginLayoutContainer,
      @NonNull ProgressBar vrtloginLoginProgress,
      @NonNull TextView vrtloginTextMoreinfo,
      @NonNull Button vrtlognButtonRegister) {
    this.rootView = rootView;
    this.linearlayout = linearlayout;
    this.loginButtonsContainer = loginButtonsContainer;
    this.vrtloginButtonBack = vrtloginButtonBack;
    this.vrtloginButtonEmailpass = vrtloginButtonEmailpass;
    this.vrtloginButtonLoginemail = vrtloginButtonLoginemail;
    this.vrtloginButtonPasswordforgotton = vrtloginButtonPasswordforgotton;
    this.vrtloginEditEmail = vrtloginEditEmail;
    this.vrtloginEditPassword = vrtloginEditPassword;
    this.vrtloginEmailPasswordContainer = vrtloginEmailPasswordContainer;
    this.vrtloginInputContainer = vrtloginInputContainer;
    this.vrtloginInputEmail = vrtloginInputEmail;
    this.vrtloginInputPassword = vrtloginInputPassword;
    this.vrtloginLayoutContainer = vrtloginLayoutContainer;
    this.vrtloginLoginProgress = vrtloginLoginProgress;
    this.vrtloginTextMoreinfo = vrtloginTextMoreinfo;
    this.vrtlognButtonRegister = vrtlognButtonRegister;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root's layout_ attributes are not resolved against any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent goes to the inflater as false so it returns the layout root, which bind
    // needs; attaching is done just below instead.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // Attaching needs a non-null parent; with null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming exactly the view that
    // failed, and views later in the order are not checked.
    missingId: {
      id = R.id.linearlayout;
      // findChildViewById searches the views below rootView, not rootView itself, so a view with
      // this ID nested anywhere under it matches, and the first one found is taken.
      LinearLayout linearlayout = ViewBindings.findChildViewById(rootView, id);
      if (linearlayout == null) {
        break missingId;
      }

      id = R.id.login_buttons_container;
      LinearLayout loginButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonsContainer == null) {
        break missingId;
      }

      id = R.id.vrtlogin_button_back;
      ImageButton vrtloginButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginButtonBack == null) {
        break missingId;
      }

      id = R.id.vrtlogin_button_emailpass;
      Button vrtloginButtonEmailpass = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginButtonEmailpass == null) {
        break missingId;
      }

      id = R.id.vrtlogin_button_loginemail;
      Button vrtloginButtonLoginemail = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginButtonLoginemail == null) {
        break missingId;
      }

      id = R.id.vrtlogin_button_passwordforgotton;
      Button vrtloginButtonPasswordforgotton = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginButtonPasswordforgotton == null) {
        break missingId;
      }

      id = R.id.vrtlogin_edit_email;
      EditText vrtloginEditEmail = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginEditEmail == null) {
        break missingId;
      }

      id = R.id.vrtlogin_edit_password;
      EditText vrtloginEditPassword = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginEditPassword == null) {
        break missingId;
      }

      id = R.id.vrtlogin_email_password_container;
      LinearLayout vrtloginEmailPasswordContainer = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginEmailPasswordContainer == null) {
        break missingId;
      }

      id = R.id.vrtlogin_input_container;
      LinearLayout vrtloginInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginInputContainer == null) {
        break missingId;
      }

      id = R.id.vrtlogin_input_email;
      // The result is cast to the declared type through generics, so a view of another class under
      // this ID fails here with ClassCastException.
      TextInputLayout vrtloginInputEmail = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginInputEmail == null) {
        break missingId;
      }

      id = R.id.vrtlogin_input_password;
      TextInputLayout vrtloginInputPassword = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginInputPassword == null) {
        break missingId;
      }

      id = R.id.vrtlogin_login_progress;
      ProgressBar vrtloginLoginProgress = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginLoginProgress == null) {
        break missingId;
      }

      id = R.id.vrtlogin_text_moreinfo;
      TextView vrtloginTextMoreinfo = ViewBindings.findChildViewById(rootView, id);
      if (vrtloginTextMoreinfo == null) {
        break missingId;
      }

      // The lookup order decides which ID is reported when several are absent; this one is
      // reported only if all earlier ones are present.
      id = R.id.vrtlogn_button_register;
      Button vrtlognButtonRegister = ViewBindings.findChildViewById(rootView, id);
      if (vrtlognButtonRegister == null) {
        break missingId;
      }

      // The root is not looked up, because child lookups never match rootView itself.
      CoordinatorLayout vrtloginLayoutContainer = (CoordinatorLayout) rootView;

      // Arguments must follow the constructor's parameter order; several neighbours share a type,
      // so a swap would still compile and bind the wrong views.
      return new ActivityLoginBinding((CoordinatorLayout) rootView, linearlayout,
          loginButtonsContainer, vrtloginButtonBack, vrtloginButtonEmailpass,
          vrtloginButtonLoginemail, vrtloginButtonPasswordforgotton, vrtloginEditEmail,
          vrtloginEditPassword, vrtloginEmailPasswordContainer, vrtloginInputContainer,
          vrtloginInputEmail, vrtloginInputPassword, vrtloginLayoutContainer, vrtloginLoginProgress,
          vrtloginTextMoreinfo, vrtlognButtonRegister);
    }
    // Reached only through a break; the name includes package and type, for example
    // package:id/vrtlogin_edit_email.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so it reaches callers of inflate or bind without a declared
    // throws.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
