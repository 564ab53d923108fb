/*
 * Links RegisterActivity's fields to views found by id under a root view, and routes clicks on the
 * country, state and city fields, the register button and the login link to the matching activity
 * methods. Every listener is a DebouncingOnClickListener, which ignores further clicks until it
 * re-enables itself on a later main-thread pass. unbind undoes the work by nulling the fields and
 * removing the listeners; it may run only once, and a second call throws.
 */
package com.almetix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.almetix.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private RegisterActivity target;

  /**
   * Clickable views are kept so unbind can remove their listeners.
   */
  private View edtCountryView;
  private View edtStateView;
  private View edtCityView;
  private View btnRegisterView;
  private View txtLoginView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole window
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // description string is used in that error message.
    target.edtUsername = Utils.findRequiredViewAsType(source, R.id.edtUsername, "field 'edtUsername'", EditText.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edtEmail, "field 'edtEmail'", EditText.class);
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edtPhone, "field 'edtPhone'", EditText.class);
    // The country field is both a bound field and a click target, so the view is found once, then
    // cast and given a listener.
    view = Utils.findRequiredView(source, R.id.edtCountry, "field 'edtCountry' and method 'country'");
    target.edtCountry = Utils.castView(view, R.id.edtCountry, "field 'edtCountry'", AutoCompleteTextView.class);
    edtCountryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.country();
      }
    });
    view = Utils.findRequiredView(source, R.id.edtState, "field 'edtState' and method 'states'");
    target.edtState = Utils.castView(view, R.id.edtState, "field 'edtState'", AutoCompleteTextView.class);
    edtStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.states();
      }
    });
    view = Utils.findRequiredView(source, R.id.edtCity, "field 'edtCity' and method 'city'");
    target.edtCity = Utils.castView(view, R.id.edtCity, "field 'edtCity'", AutoCompleteTextView.class);
    edtCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.city();
      }
    });
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    target.edtCompanyName = Utils.findRequiredViewAsType(source, R.id.edtCompanyName, "field 'edtCompanyName'", EditText.class);
    target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", TextView.class);
    // The register button and login link have no field on the activity; only their listeners are
    // set.
    view = Utils.findRequiredView(source, R.id.btnRegister, "method 'doRegister'");
    btnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_login, "method 'login'");
    txtLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // Checking and nulling target first makes a second unbind fail at once instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtUsername = null;
    target.edtEmail = null;
    target.edtPhone = null;
    target.edtCountry = null;
    target.edtState = null;
    target.edtCity = null;
    target.edtPassword = null;
    target.edtCompanyName = null;
    target.copyright = null;

    // Removing each listener drops its reference to the activity before the stored view is
    // released.
    edtCountryView.setOnClickListener(null);
    edtCountryView = null;
    edtStateView.setOnClickListener(null);
    edtStateView = null;
    edtCityView.setOnClickListener(null);
    edtCityView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
    txtLoginView.setOnClickListener(null);
    txtLoginView = null;
  }
}
