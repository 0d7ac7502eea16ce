/*
 * Generated ButterKnife binder that fills the dialog's five view fields from the inflated view and
 * clears them again. The constructor does the lookups, and unbind is allowed once.
 */
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class VerifyGoodsDialogFragment_ViewBinding implements Unbinder {
  private VerifyGoodsDialogFragment target;

  public VerifyGoodsDialogFragment_ViewBinding(VerifyGoodsDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type; the quoted field
    // name appears in that error.
    target.theImageViewCancel = Utils.findRequiredViewAsType(source, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.theAllQty = Utils.findRequiredViewAsType(source, R.id.theAllQty, "field 'theAllQty'", TextView.class);
    target.theItemRv = Utils.findRequiredViewAsType(source, R.id.theItemRv, "field 'theItemRv'", RecyclerView.class);
    target.theConfirmButton = Utils.findRequiredViewAsType(source, R.id.theConfirmButton, "field 'theConfirmButton'", TextView.class);
  }

  @Override
  public void unbind() {
    VerifyGoodsDialogFragment target = this.target;
    // A second unbind fails here rather than silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so this binder no longer holds the
    // fragment.
    this.target = null;

    target.theImageViewCancel = null;
    target.theTitleTextView = null;
    target.theAllQty = null;
    target.theItemRv = null;
    target.theConfirmButton = null;
  }
}
