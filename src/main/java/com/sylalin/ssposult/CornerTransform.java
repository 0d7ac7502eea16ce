/*
 * Glide calls transform() for each load that uses this transformation. It uses equals, hashCode
 * and updateDiskCacheKey to find earlier results in its caches, and all three depend only on the
 * radius.
 */
package com.sylalin.ssposult;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation for item pictures: crops the picture to the target size from its centre and
 * rounds its corners by the given radius in pixels.
 */
public class CornerTransform extends BitmapTransformation {

    private static final String ID = "com.sylalin.ssposult.CornerTransform";
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    private final int mRadius;

    public CornerTransform(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping comes first, so the corners are rounded on the final outWidth by outHeight
        // bitmap rather than on the uncropped picture.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, mRadius);
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same radius count as the same transformation, so Glide can reuse
        // a cached result across instances.
        return o instanceof CornerTransform && ((CornerTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + mRadius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk key is the ID plus the radius as 4 big-endian bytes: radius 12 adds 00 00 00
        // 0C, so pictures with different radii are cached apart.
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(mRadius).array());
    }
}
