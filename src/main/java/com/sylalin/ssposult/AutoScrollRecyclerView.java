package com.sylalin.ssposult;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The home screen's banner strip. It turns its pages by itself once a BaseBannerAdapter is bound
 * to it (bindingRecyclerView): the adapter's timer scrolls it one page on, and a swipe pauses that
 * timer until the strip settles again.
 */
public class AutoScrollRecyclerView extends RecyclerView {

    public AutoScrollRecyclerView(Context context) {
        super(context);
    }

    public AutoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
