/*
 * Shows a list of text lines, choosing for each line which one of five TextViews is visible.
 * getView matches the line against a title string, a "===" prefix, a "-----" prefix and an end
 * marker. Any other line is shown as-is in the plain text view. Views are bound into ViewHolder
 * through ButterKnife and reused through the view's tag.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylalin.ssposult.R;

import java.util.ArrayList;

public class TextLabelAdapter extends BaseAdapter {

    private ArrayList<String> mItems;
    private Context mContext;

    public TextLabelAdapter(Context context, ArrayList<String> items) {
        mItems = items;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // mItems must not be null, since size is called on it directly.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_text_label, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String text = mItems.get(position);

        // The literal word "null", in any case, is shown as an empty line.
        if (text.equalsIgnoreCase("null")) {
            text = "";
        }

        // Every branch sets all five visibilities because recycled rows keep the previous line's
        // state. The checks run in order, so "=====" matches the "===" branch. The end marker
        // "==完==" has only two leading "=" and reaches its own branch. Only the plain branch sets
        // text, so the other views show whatever text they already hold.
        if (text.equals("收银对账单")) {
            viewHolder.theTopTextView.setVisibility(View.VISIBLE);
            viewHolder.theSecTextView.setVisibility(View.GONE);
            viewHolder.theLineTextView.setVisibility(View.GONE);
            viewHolder.theTextView.setVisibility(View.GONE);
            viewHolder.theBottomTextView.setVisibility(View.GONE);
        } else if (text.startsWith("===")) {
            viewHolder.theTopTextView.setVisibility(View.GONE);
            viewHolder.theSecTextView.setVisibility(View.VISIBLE);
            viewHolder.theLineTextView.setVisibility(View.GONE);
            viewHolder.theTextView.setVisibility(View.GONE);
            viewHolder.theBottomTextView.setVisibility(View.GONE);
        } else if (text.startsWith("-----")) {
            viewHolder.theTopTextView.setVisibility(View.GONE);
            viewHolder.theSecTextView.setVisibility(View.GONE);
            viewHolder.theLineTextView.setVisibility(View.VISIBLE);
            viewHolder.theTextView.setVisibility(View.GONE);
            viewHolder.theBottomTextView.setVisibility(View.GONE);
        } else if (text.equals("==完==")) {
            viewHolder.theTopTextView.setVisibility(View.GONE);
            viewHolder.theSecTextView.setVisibility(View.GONE);
            viewHolder.theLineTextView.setVisibility(View.GONE);
            viewHolder.theTextView.setVisibility(View.GONE);
            viewHolder.theBottomTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.theTopTextView.setVisibility(View.GONE);
            viewHolder.theSecTextView.setVisibility(View.GONE);
            viewHolder.theLineTextView.setVisibility(View.GONE);
            viewHolder.theTextView.setVisibility(View.VISIBLE);
            viewHolder.theTextView.setText(text);
            viewHolder.theBottomTextView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor and stay null until then.
     */
    static class ViewHolder {
        @BindView(R.id.theTopTextView)
        TextView theTopTextView;
        @BindView(R.id.theSecTextView)
        TextView theSecTextView;
        @BindView(R.id.theLineTextView)
        TextView theLineTextView;
        @BindView(R.id.theTextView)
        TextView theTextView;
        @BindView(R.id.theBottomTextView)
        TextView theBottomTextView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
