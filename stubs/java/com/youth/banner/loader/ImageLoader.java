// Stand-in for the Banner 1.4.x view library (com.youth.banner): not served by any registry (jcenter only);
// only the members this app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
