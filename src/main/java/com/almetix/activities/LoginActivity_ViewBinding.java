package com.almetix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.almetix.R;

/**
 * Connects LoginActivity's fields and click handlers to the views in its layout. unbind() undoes
 * this.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View btnLoginView;
  private View btnForgotPasswordView;
  private View btnCreateAccountView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Looks views up in the decor view, so every id below must be in the layout already set or the
    // lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.edtUsername = Utils.findRequiredViewAsType(source, R.id.edtUsername, "field 'edtUsername'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", TextView.class);
    // The view is kept in a field only so unbind can take its listener off later; the activity
    // gets no field for it.
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'doLogin'");
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnForgotPassword, "method 'doForgotPassword'");
    btnForgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doForgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCreateAccount, "method 'doCreateAccount'");
    btnCreateAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doCreateAccount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw instead of touching views that are
    // already nulled.
    this.target = null;

    target.edtUsername = null;
    target.edtPassword = null;
    target.copyright = null;

    // Detaching the listeners stops the anonymous classes, which hold the activity, from being
    // reached through the views.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnForgotPasswordView.setOnClickListener(null);
    btnForgotPasswordView = null;
    btnCreateAccountView.setOnClickListener(null);
    btnCreateAccountView = null;
  }
}
