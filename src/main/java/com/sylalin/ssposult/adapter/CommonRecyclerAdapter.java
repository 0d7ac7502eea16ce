/*
 * Each holder inflates the single layout id, and the subclass's convert fills it with the list
 * item at that position. Row clicks go to the listener set with
 * setOnRecyclerViewItemClickListener. The listener is read at click time, so it can be set or
 * replaced after rows exist. ViewHolder caches child views by id, so convert can fetch the same
 * view on every bind without searching the row again.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic RecyclerView adapter: one row layout, rows bound by the subclass in convert(). The list
 * is kept by reference; addData points the adapter at the given list and redraws.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerAdapter.ViewHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context mContext;
    private int mLayoutId;
    private List<T> mData;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public CommonRecyclerAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public CommonRecyclerAdapter(Context context, int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        mData = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Shows the given list in place of the current one (a null list shows nothing).
     */
    public void addData(List<T> data) {
        // The list is kept by reference, so later changes to the caller's list show only after
        // another notify call.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not when the holder is created, because
            // a recycled holder shows different rows. NO_POSITION, for a row being removed or not
            // yet laid out, is ignored.
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // The cache also stores a null result from findViewById, and a null entry is searched
            // again on the next call.
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            // The cast is unchecked, so asking for the wrong view type fails only where the caller
            // uses the result.
            return (V) view;
        }

        public void setText(int id, String text) {
            // The id must name a TextView, or a subclass of it, inside the row.
            TextView textView = getView(id);
            textView.setText(text);
        }
    }
}
