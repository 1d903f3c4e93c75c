/*
 * Feeds a list view with timer entries held in SetTimeBean objects, one row per entry. Rows are
 * inflated once and reused through a tag holder. getView fills each row from the bean at that
 * position and shows the open time, the close time or both, depending on the bean's timing mode.
 * The add and clear methods come in pairs: the plain ones call notifyDataSetChanged, while the
 * Quietly ones only change the list, so a caller batching several changes must notify the view
 * itself afterwards.
 */
package com.dallarex.ahome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.beans.SetTimeBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SetTimeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SetTimeBean> timeBeans;
    /**
     * Pads each hour and minute to at least two digits, so 7 becomes "07" and 12 stays "12".
     */
    private DecimalFormat twoDigitFormat = new DecimalFormat("00");

    public SetTimeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        timeBeans = new ArrayList<>();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SetTimeHolder timeHolder;
        // Child views are inflated and looked up only when there is no recycled row; a reused row
        // brings its holder back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_set_time, null);
            timeHolder = new SetTimeHolder();
            timeHolder.titleText = convertView.findViewById(R.id.txt_item_title);
            timeHolder.openTimeText = convertView.findViewById(R.id.open_time);
            timeHolder.closeTimeText = convertView.findViewById(R.id.close_time);
            timeHolder.weekdayText = convertView.findViewById(R.id.txt_weekday);
            timeHolder.openLayout = convertView.findViewById(R.id.layout_open);
            timeHolder.closeLayout = convertView.findViewById(R.id.layout_close);
            convertView.setTag(timeHolder);
        } else {
            timeHolder = (SetTimeHolder) convertView.getTag();
        }
        SetTimeBean setTimeBean = timeBeans.get(position);
        // Titles count from 1, so position 0 shows "(1)".
        timeHolder.titleText.setText("(".concat(String.valueOf(position + 1)).concat(")"));
        timeHolder.weekdayText.setText(setTimeBean.getWeekdayString());
        // Both time rows are hidden first because a recycled row may still show the layouts of the
        // entry it held before; a mode outside 1 to 3 leaves both hidden.
        timeHolder.openLayout.setVisibility(View.GONE);
        timeHolder.closeLayout.setVisibility(View.GONE);
        // Mode 1 shows only the open time, mode 2 only the close time, and mode 3 passes both
        // checks and shows both.
        if (setTimeBean.getTimingMode() == 1 || setTimeBean.getTimingMode() == 3) {
            timeHolder.openLayout.setVisibility(View.VISIBLE);
            // An open time of 7:05 is shown as "07: 05", with a space after the colon.
            timeHolder.openTimeText.setText(twoDigitFormat.format(setTimeBean.getOpenTimeHour()).concat(": ").concat(twoDigitFormat.format(setTimeBean.getOpenTimeMinutes())));
        }

        if (setTimeBean.getTimingMode() == 2 || setTimeBean.getTimingMode() == 3) {
            timeHolder.closeLayout.setVisibility(View.VISIBLE);
            timeHolder.closeTimeText.setText(twoDigitFormat.format(setTimeBean.getCloseTimeHour()).concat(": ").concat(twoDigitFormat.format(setTimeBean.getCloseTimeMinutes())));
        }
        return convertView;
    }

    /**
     * An entry equal to one already in the list, by SetTimeBean.equals, is ignored and causes no
     * refresh.
     */
    public void addBean(SetTimeBean setTimeBean) {
        if (!timeBeans.contains(setTimeBean)) {
            timeBeans.add(setTimeBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Same duplicate check as addBean but without notifyDataSetChanged; the caller must notify
     * before the list view next draws.
     */
    public void addBeanQuietly(SetTimeBean bean) {
        if (!timeBeans.contains(bean)) {
            timeBeans.add(bean);
        }
    }

    public void removeBean(int position) {
        // Positions at or past the end are ignored; a negative position still reaches remove and
        // throws IndexOutOfBoundsException.
        if (timeBeans.size() > position) {
            timeBeans.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clearBeans() {
        timeBeans.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears without notifying; pair it with a later notifyDataSetChanged, for example after
     * refilling through addBeanQuietly.
     */
    public void clearBeansQuietly() {
        timeBeans.clear();
    }

    @Override
    public int getCount() {
        return timeBeans.size();
    }

    public SetTimeBean getBean(int position) {
        return timeBeans.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when an earlier entry is removed.
        return position;
    }

    private static class SetTimeHolder {
        private LinearLayout closeLayout;
        private LinearLayout openLayout;
        private TextView closeTimeText;
        private TextView openTimeText;
        private TextView titleText;
        private TextView weekdayText;
    }
}
