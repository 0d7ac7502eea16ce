// Stand-in for the Banner 1.4.x view library (com.youth.banner): not served by any registry (jcenter only);
// only the members this app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
