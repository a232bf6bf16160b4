/*
 * Dialog base that reaches the dependency component through its context: the application context
 * is cast to AIDoctorApp, and any other application class throws ClassCastException.
 */
package com.pritano.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.pritano.AIDoctorApp;
import com.pritano.di.ApplicationComponent;

/**
 * Base of the injected dialogs. Java, so subclasses read the component both as appComponent and
 * as getAppComponent().
 */
public class AppDialog extends Dialog {

  public AppDialog(Context context) {
    super(context);
  }

  protected ApplicationComponent getAppComponent() {
    return ((AIDoctorApp) getContext().getApplicationContext()).getAppComponent();
  }
}
