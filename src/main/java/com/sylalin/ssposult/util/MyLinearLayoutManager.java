package com.sylalin.ssposult.util;

import android.content.Context;

import com.sylalin.ssposult.adapter.RecyclerViewNoBugLinearLayoutManager;

/**
 * Vertical list layout of the sale lists: the guarded layout manager of the adapters, top to bottom.
 */
public class MyLinearLayoutManager extends RecyclerViewNoBugLinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
