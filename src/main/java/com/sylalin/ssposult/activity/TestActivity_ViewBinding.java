/*
 * Binds four views of a TestActivity layout into the activity's fields and clears them again. The
 * one-argument constructor looks the views up under the window's decor view, and unbind may be
 * called only once after construction.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  public TestActivity_ViewBinding(TestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, and the error
    // message names the field.
    target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
    target.tv58 = Utils.findRequiredViewAsType(source, R.id.tv_58, "field 'tv58'", Button.class);
    target.tv80 = Utils.findRequiredViewAsType(source, R.id.tv_80, "field 'tv80'", Button.class);
    target.connect = Utils.findRequiredViewAsType(source, R.id.connect, "field 'connect'", Button.class);
  }

  @Override
  public void unbind() {
    TestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv = null;
    target.tv58 = null;
    target.tv80 = null;
    target.connect = null;
  }
}
