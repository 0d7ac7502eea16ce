/*
 * Looks up the twenty-two views of MainActivity's layout under a root view and stores each one in
 * the matching activity field; unbind sets all of them back to null. Only fields are bound here,
 * with no click listeners, so clearing the target fields is all unbind has to do. The one-argument
 * constructor uses the activity window's decor view as the root.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.AutoScrollRecyclerView;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.util.MyRelativeLayout;
import com.sylalin.ssposult.util.SaleModelView1;
import com.youth.banner.Banner;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Must be called after setContentView, since every id is searched for in the decor view.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredViewAsType throws an IllegalStateException if the id is absent or the view
   * has another type, so the layout must contain every id below.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Custom view types are cast directly, so the layout must declare this view as a
    // MyRelativeLayout or a subclass of it.
    target.theAdImageGallery = Utils.findRequiredViewAsType(source, R.id.theAdImageGallery, "field 'theAdImageGallery'", MyRelativeLayout.class);
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    target.thePosIdTextView = Utils.findRequiredViewAsType(source, R.id.thePosIdTextView, "field 'thePosIdTextView'", TextView.class);
    target.theScanImageView = Utils.findRequiredViewAsType(source, R.id.theScanImageView, "field 'theScanImageView'", ImageView.class);
    target.theVersionTextView = Utils.findRequiredViewAsType(source, R.id.theVersionTextView, "field 'theVersionTextView'", TextView.class);
    target.theRegisterVipText = Utils.findRequiredViewAsType(source, R.id.theRegisterVipText, "field 'theRegisterVipText'", TextView.class);
    target.theMoreButton = Utils.findRequiredViewAsType(source, R.id.theMoreButton, "field 'theMoreButton'", Button.class);
    target.theLoginOutButton = Utils.findRequiredViewAsType(source, R.id.theLoginOutButton, "field 'theLoginOutButton'", Button.class);
    target.theWxOrderButton = Utils.findRequiredViewAsType(source, R.id.theWxOrderButton, "field 'theWxOrderButton'", Button.class);
    target.theOperateLayout = Utils.findRequiredViewAsType(source, R.id.theOperateLayout, "field 'theOperateLayout'", LinearLayout.class);
    target.theShoppingButton = Utils.findRequiredViewAsType(source, R.id.theShoppingButton, "field 'theShoppingButton'", Button.class);
    target.theRegisterVipButton = Utils.findRequiredViewAsType(source, R.id.theRegisterVipButton, "field 'theRegisterVipButton'", Button.class);
    target.theLogoutVerifyView = Utils.findRequiredViewAsType(source, R.id.theLogoutVerifyView, "field 'theLogoutVerifyView'", LinearLayout.class);
    target.theMainViewRl = Utils.findRequiredViewAsType(source, R.id.theMainViewRl, "field 'theMainViewRl'", RelativeLayout.class);
    target.theScreenMarketingView = Utils.findRequiredViewAsType(source, R.id.theScreenMarketingView, "field 'theScreenMarketingView'", LinearLayout.class);
    // The same holds for SaleModelView1 here and for AutoScrollRecyclerView on the next line.
    target.theSaleView = Utils.findRequiredViewAsType(source, R.id.theSaleView, "field 'theSaleView'", SaleModelView1.class);
    target.theBannerView = Utils.findRequiredViewAsType(source, R.id.theBannerView, "field 'theBannerView'", AutoScrollRecyclerView.class);
    target.theRectangleIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.theRectangleIndicatorContainer, "field 'theRectangleIndicatorContainer'", LinearLayout.class);
    // The field name differs from its id: theImageView holds the Banner whose id is theBanner.
    target.theImageView = Utils.findRequiredViewAsType(source, R.id.theBanner, "field 'theImageView'", Banner.class);
    target.theLogoImage = Utils.findRequiredViewAsType(source, R.id.theLogoImage, "field 'theLogoImage'", ImageView.class);
    // A second Banner, separate from theImageView, with its own id.
    target.thePbBanner = Utils.findRequiredViewAsType(source, R.id.thePbBanner, "field 'thePbBanner'", Banner.class);
    target.theBahTextView = Utils.findRequiredViewAsType(source, R.id.theBahTextView, "field 'theBahTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor, in the same order, so the activity drops all its
    // view references.
    target.theAdImageGallery = null;
    target.theShopLogoImageView = null;
    target.thePosIdTextView = null;
    target.theScanImageView = null;
    target.theVersionTextView = null;
    target.theRegisterVipText = null;
    target.theMoreButton = null;
    target.theLoginOutButton = null;
    target.theWxOrderButton = null;
    target.theOperateLayout = null;
    target.theShoppingButton = null;
    target.theRegisterVipButton = null;
    target.theLogoutVerifyView = null;
    target.theMainViewRl = null;
    target.theScreenMarketingView = null;
    target.theSaleView = null;
    target.theBannerView = null;
    target.theRectangleIndicatorContainer = null;
    target.theImageView = null;
    target.theLogoImage = null;
    target.thePbBanner = null;
    target.theBahTextView = null;
  }
}
