/*
 * Binds BreakingNew items to one row layout and tells headings from headlines by whether the item
 * has a link. updateList swaps the list reference and asks the list view to redraw. The adapter
 * keeps the caller's list rather than a copy, so the caller's later changes show on the next
 * redraw.
 */
package com.bravira.barcelonatransfer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravira.barcelonatransfer.R;
import com.bravira.barcelonatransfer.model.BreakingNew;
import com.bravira.barcelonatransfer.utils.StringUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a news list: a time-slot heading row as a heading, a headline row with its text, source
 * and local time.
 */
public class BreakingAdapter extends BaseAdapter {

    private final Context context;
    private final int layout;
    private ArrayList<BreakingNew> list;

    public BreakingAdapter(Context context, int layout, ArrayList<BreakingNew> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
    }

    public void updateList(ArrayList<BreakingNew> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BreakingNew getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay the same across updateList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; that is why every step below sets bold,
        // background and visibility both ways, or a headline could keep a heading's look.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        BreakingNew item = getItem(position);
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText(item.getContent());
        // Heading rows carry no link, source or time.
        boolean heading = StringUtility.isEmptyString(item.getLink());
        tvContent.setTypeface(null, heading ? Typeface.BOLD : Typeface.NORMAL);
        view.setBackgroundResource(heading ? R.color.bg_heading : android.R.color.transparent);
        view.findViewById(R.id.layoutInfo).setVisibility(heading ? View.GONE : View.VISIBLE);
        // time holds Unix seconds as text, and multiplying by 1000 gives the milliseconds Date
        // expects. It is formatted as 24-hour time in the device's zone; for example, 5400 gives
        // 01:30 in UTC. Text that is not a number throws from parseLong.
        if (!heading) {
            ((TextView) view.findViewById(R.id.tvSource)).setText(item.getSource());
            // A headline whose page gave no time shows none.
            String time = StringUtility.isEmptyString(item.getTime()) ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault())
                    .format(new Date(Long.parseLong(item.getTime()) * 1000));
            ((TextView) view.findViewById(R.id.tvTime)).setText(time);
        }
        return view;
    }
}
