/*
 * Binds the view fields of a PayVerifyDialog to views found under a root view and routes clicks on
 * the cancel image, the remove and verify buttons and the search text to the dialog's handler
 * methods. The constructor does all lookups and listener setup at once, so it must run after the
 * layout is inflated. unbind() reverses the work: it nulls every bound field and removes the four
 * click listeners. It may be called only once per binding.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class PayVerifyDialog_ViewBinding implements Unbinder {
  /**
   * Also serves as the unbound flag: unbind() sets it to null, so a second call sees null and
   * throws.
   */
  private PayVerifyDialog target;

  /**
   * Kept only so unbind() can take the click listener back off this view; the other three view
   * fields below serve the same purpose.
   */
  private View theImageViewCancelView;

  private View theRemoveButtonView;

  private View theVerifyButtonView;

  private View tvSearchView;

  public PayVerifyDialog_ViewBinding(PayVerifyDialog target, View source) {
    this.target = target;

    View view;
    // The same local view is first cast into the dialog's field and then given the click listener,
    // so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onCancelImageViewClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    theImageViewCancelView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into one, so a double tap calls
    // the handler a single time.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelImageViewClicked();
      }
    });
    // Views that have no click handler are looked up and cast in one call, and no reference to
    // them is kept here.
    target.theBillListView = Utils.findRequiredViewAsType(source, R.id.theBillListView, "field 'theBillListView'", ListView.class);
    target.theSaleFlowListView = Utils.findRequiredViewAsType(source, R.id.theSaleFlowListView, "field 'theSaleFlowListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.theRemoveButton, "field 'theRemoveButton' and method 'onTheRemoveButtonClicked'");
    target.theRemoveButton = Utils.castView(view, R.id.theRemoveButton, "field 'theRemoveButton'", Button.class);
    theRemoveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTheRemoveButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theVerifyButton, "field 'theVerifyButton' and method 'onTheVerifyButtonClicked'");
    target.theVerifyButton = Utils.castView(view, R.id.theVerifyButton, "field 'theVerifyButton'", Button.class);
    theVerifyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTheVerifyButtonClicked();
      }
    });
    target.searchCode = Utils.findRequiredViewAsType(source, R.id.search_code, "field 'searchCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onTvSearchClicked'");
    target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvSearchClicked();
      }
    });
    target.spList = Utils.findRequiredViewAsType(source, R.id.sp_list, "field 'spList'", Spinner.class);
    target.flowList = Utils.findRequiredViewAsType(source, R.id.flow_list, "field 'flowList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PayVerifyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so the binding counts as released even if a
    // later step fails.
    this.target = null;

    target.theImageViewCancel = null;
    target.theBillListView = null;
    target.theSaleFlowListView = null;
    target.theRemoveButton = null;
    target.theVerifyButton = null;
    target.searchCode = null;
    target.tvSearch = null;
    target.spList = null;
    target.flowList = null;

    // Removing the listeners stops these views from calling into a dialog whose fields are already
    // null.
    theImageViewCancelView.setOnClickListener(null);
    theImageViewCancelView = null;
    theRemoveButtonView.setOnClickListener(null);
    theRemoveButtonView = null;
    theVerifyButtonView.setOnClickListener(null);
    theVerifyButtonView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
  }
}
