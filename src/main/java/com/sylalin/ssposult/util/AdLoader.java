/*
 * Supplies images to the banner widget through its ImageLoader hook. displayImage picks a source
 * from the runtime type of path and hands network, resource and file loads to Glide, and
 * isContextDestroyed keeps it from loading into a dead Activity. A missing file, a dead context
 * and any exception all end with the bundled img_banner drawable shown.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.ssposult.GlideApp;
import com.sylalin.ssposult.R;
import com.youth.banner.loader.ImageLoader;

import java.io.File;

public class AdLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if(imageView==null) return;
        try{
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Glide rejects requests for a finishing or destroyed Activity, so the default banner
            // is set directly and the skip is logged. isContextDestroyed checks only Activity
            // contexts and treats any other Context as alive.
            if(context==null || isContextDestroyed(context)){
                imageView.setImageResource(R.drawable.img_banner);
                DbLog.writeLog("displayImage", "", "context等于null或者被销毁后加载默认图片");
                return;
            }
            if (path instanceof Bitmap) {
                imageView.setImageBitmap((Bitmap) path);
            } else if (path instanceof Integer) {
                GlideApp.with(context)
                        .load((int)path)
                        .placeholder(R.drawable.img_banner)
                        .into(imageView);
            } else if(((String)path).contains("http")){
                GlideApp.with(context)
                        .load((String)path)
                        .placeholder(R.drawable.img_banner)
                        .into(imageView);
            } else{
                // Strings without "http" are read as paths relative to external storage after
                // trimming, so " ads/a.png" resolves to <external root>/ads/a.png.
                File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ((String)path).trim());
                if(imageFile.exists()){
                    GlideApp.with(context)
                            .load(imageFile)
                            .placeholder(R.drawable.img_banner)
                            .into(imageView);
                } else{
                    GlideApp.with(context)
                            .load(R.drawable.img_banner)
                            .placeholder(R.drawable.img_banner)
                            .into(imageView);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            DbLog.writeLog("displayImage", "", "加载图片异常：" + e.getLocalizedMessage());
            imageView.setImageResource(R.drawable.img_banner);
        }
    }

    private boolean isContextDestroyed(Context context){
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }
}
