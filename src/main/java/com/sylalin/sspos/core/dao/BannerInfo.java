package com.sylalin.sspos.core.dao;

import android.graphics.Bitmap;

/**
 * One page of the home banner or one feature card: either a downloaded picture (bitmap) or a text
 * card (titles, button text, background and icon resources). Built in memory only.
 */
public class BannerInfo {
    public int icon;
    public int backgroundRes;
    public Bitmap bitmap;
    private String mainTitle;
    private String subTitle;
    private String btnText;

    public BannerInfo() {
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
