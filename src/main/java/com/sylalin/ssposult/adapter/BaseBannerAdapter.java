/*
 * Drives an endlessly looping, auto-advancing horizontal banner on a RecyclerView and leaves page
 * layout and binding to subclasses. With two or more items, the adapter reports Integer.MAX_VALUE
 * items and maps each adapter position to a data index by modulo. setData starts near the middle
 * at a multiple of the data size, so the first page is item 0 and the user can swipe both ways. A
 * Handler posts a runnable every duration ms that smooth-scrolls one position forward; dragging,
 * pausing or detaching the window cancels it, and an idle scroll restarts it. The shared field
 * position, moved by the timer, the snap helper and toCenterPage, drives the indicator dots and
 * OnPageChangeListener.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalin.ssposult.R;

import java.util.List;

/**
 * banner基类适配器,可仿造继承它实现其它无限循环合作切换的回收类似的适配器
 */

public abstract class BaseBannerAdapter extends RecyclerView.Adapter<BaseBannerAdapter.ViewHolder> {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(createLayout(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (data == null) {
            return;
        }
        // The subclass receives the data index (position modulo size), not the adapter position.
        bindViewData(holder, data.get(computePage(position)), computePage(position));
    }

    @Override
    public int getItemCount() {
        return getTrueItemCount();
    }

    /**
     * Gives 0 for null or empty data and 1 for a single item, which turns off looping and the
     * timer. Otherwise it gives Integer.MAX_VALUE so the list seems endless.
     */
    private int getTrueItemCount() {
        if (data == null || data.size() == 0) {
            return 0;
        }
        //数据是1的话则不采取循环了,
        if (data.size() == 1) {
            return 1;
        }
        return Integer.MAX_VALUE;
    }
    private int computePage(int position) {
        // For example, with 3 items adapter position 7 maps to index 1.
        return position % data.size();
    }

    private static final String TAG = "BaseBannerAdapter";
    private Runnable runnable;
    private Handler handler;
    private RecyclerView recyclerView;
    /**
     * Current adapter position, not a data index. It is shared by the timer, the snap helper and
     * toCenterPage.
     */
    private int position;
    private List<?> data;
    /**
     * Autoplay delay in milliseconds between page changes.
     */
    private int duration = 5000;
    private LinearLayout theRectangleIndicatorContainer;
    private Context context;
    /**
     * Set by onPause so that onResume restarts the timer only after a real pause.
     */
    private boolean isPause;
    private OnPageChangeListener onPageChangeListener;

    public interface OnPageChangeListener {
        void onPage(int count, int position);
    }

    protected abstract int createLayout();

    protected abstract void bindViewData(ViewHolder holder, Object data, int position);

    /**
     * Call this before setData, because toCenterPage scrolls only when recyclerView is set. It
     * installs this adapter, a horizontal layout manager with a slower smooth scroll, pager
     * snapping and the listeners that stop and restart autoplay.
     */
    public void bindingRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel: at densityDpi 160 this gives 0.3125 ms per
                        // pixel, so a 1080-pixel page takes about 338 ms.
                        return 50f / (float) displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        });
        new ListeningSelectedPositionPagerSnapHelper().attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging cancels autoplay. Any other state restarts it, but only if the handler
                // was dropped, so the timer is never started twice.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    handler = null;
                } else {
                    if (handler == null) {
                        startTimer();
                    }
                }
            }
        });

        recyclerView.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {

            }

            @Override
            public void onWindowDetached() {
                // Stops ticks while the view is off the window; the null handler lets the next
                // non-dragging scroll state or setData start a new timer.
                if (handler != null) {
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    handler = null;
                }
            }
        });
    }

    /**
     * PagerSnapHelper that records the page the banner settles on and reports it to the indicator
     * and listener.
     */
    private class ListeningSelectedPositionPagerSnapHelper extends PagerSnapHelper {
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                          int velocityY) {
            // Called for flings: records the target, reports the 1-based page and moves the
            // indicator before the scroll ends.
            position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            if (onPageChangeListener != null) {
                // For example, with 3 items position 1073741824 gives 1073741824 % 3 + 1 = 2.
                int page = position % data.size() + 1;
                onPageChangeListener.onPage(BaseBannerAdapter.this.data.size(), page);
            }
            indicatorDown(position);
            return position;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            // Records where a slow drag settles, since no fling target is computed then.
            View snapView = super.findSnapView(layoutManager);
            if (snapView != null) {
                int snapPosition = layoutManager.getPosition(snapView);
                // Acts only on a change, because findSnapView can be called many times for the
                // same page and would otherwise repeat the callback.
                if (snapPosition != position) {
                    position = snapPosition;
                    indicatorDown(position);
                    if (onPageChangeListener != null) {
                        int page = position % data.size() + 1;
                        onPageChangeListener.onPage(BaseBannerAdapter.this.data.size(), page);
                    }
                }
            }
            return snapView;
        }
    }

    /**
     * data must be non-null, since data.size() is read right away. It rebinds, jumps to the center
     * page, starts autoplay if it is not running, reports page 1, appends one indicator per item
     * to the container and selects the first.
     */
    public void setData(Context context, LinearLayout theRectangleIndicatorContainer, List<?> data) {
        this.context = context;
        this.theRectangleIndicatorContainer = theRectangleIndicatorContainer;
        this.data = data;
        Log.d("Banner", "dataSize: " + data.size());
        notifyDataSetChanged();
        toCenterPage();
        if (handler == null) {
            startTimer();
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPage(BaseBannerAdapter.this.data.size(), 1);
        }
        for (int i = 0; i < data.size(); i++) {
            initIndicator(context, theRectangleIndicatorContainer);
        }
        indicatorDown(0);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private void initIndicator(Context context, LinearLayout theRectangleIndicatorContainer) {
        ImageView theRectangleIndicator = new ImageView(context);
        theRectangleIndicator.setScaleType(ImageView.ScaleType.FIT_XY);
        theRectangleIndicator.setImageResource(R.drawable.indicator_selector);
        setlayout(context, theRectangleIndicator);
        theRectangleIndicatorContainer.addView(theRectangleIndicator);
    }

    private void toCenterPage() {
        // Fewer than two items need no centering because nothing loops.
        if (getTrueItemCount() < 2) {
            return;
        }
        // Integer.MAX_VALUE / 2 is 1073741823. With 4 items the remainder is 3, so the start
        // becomes 1073741820, which maps to item 0. With 3 items the remainder is 0 and the value
        // is kept.
        int centerPage = Integer.MAX_VALUE / 2;
        int page = centerPage % data.size();
        if (page > 0) {
            centerPage = centerPage - page;
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(centerPage);
            // Keeps position in step with the scroll so the first tick moves to item 1.
            this.position = centerPage;
        }
    }

    /**
     * Creates the Handler on the calling thread's looper. The runnable is built once and reused,
     * so removeCallbacks(runnable) in the stop paths matches the posted instance.
     */
    private void startTimer() {
        if (getTrueItemCount() < 2) {
            //数量小于2.免切换
            return;
        }
        if (handler == null) {
            handler = new Handler();
        }
        if (runnable == null) runnable = () -> {
            Log.d("banner", "切换: ");
            if (recyclerView != null) {
                pageDown();
                // Each tick reposts itself, which keeps the cycle running until removeCallbacks is
                // called.
                handler.postDelayed(runnable, duration);
            }
        };
        handler.postDelayed(runnable, duration);
    }

    private void pageDown() {
        if (recyclerView != null) {
            // Pre-increments so that position names the page being scrolled to; the indicator and
            // listener then follow it.
            recyclerView.smoothScrollToPosition(++position);
            indicatorDown(position);
        }
        if (onPageChangeListener != null) {
            int page = position % data.size() + 1;
            onPageChangeListener.onPage(BaseBannerAdapter.this.data.size(), page);
        }
    }

    /**
     * Selects only the dot whose index equals position modulo size. It also resets every dot's
     * layout params to the 10 dp left margin.
     */
    private void indicatorDown(int position) {
        if (data == null || data.size() == 0) {
            return;
        }

        for (int i = 0; i < theRectangleIndicatorContainer.getChildCount(); i++) {
            if (i == position % data.size()) {
                theRectangleIndicatorContainer.getChildAt(i).setSelected(true);
                setlayout(context, theRectangleIndicatorContainer.getChildAt(i));
            } else {
                setlayout(context, theRectangleIndicatorContainer.getChildAt(i));
                theRectangleIndicatorContainer.getChildAt(i).setSelected(false);
            }
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        public <V extends View> V findView(int id) {
            return view.findViewById(id);
        }
    }

    public void setlayout(Context context, View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 10 dip converted to pixels; at density 2.0 this gives a 20-pixel left margin.
        float a = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        params.setMargins((int) a, 0, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * The first onResume does nothing, because setData already started the timer.
     */
    public void onResume() {
        if (isPause) {
            startTimer();
        }
        isPause = false;
    }

    /**
     * Cancels the pending tick and drops the handler so a later resume or scroll creates a fresh
     * one.
     */
    public void onPause() {
        isPause = true;
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
    }
}
