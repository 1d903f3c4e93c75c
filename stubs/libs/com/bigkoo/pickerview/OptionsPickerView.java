// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), which no registry here serves: only
// the members the app calls. A dialog, its views built in code, with three linked lists: choosing
// in one level refills the levels below it and chooses their first items; OK hands the chosen
// indexes to the listener. Items show getPickerViewText() when they are IPickerViewData, else
// toString().
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Android-PickerView's scrolling wheels, this stub lists each level in a ListView inside a
 * plain Dialog.
 */
public class OptionsPickerView extends Dialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private int dividerColor = Color.LTGRAY;
        private int textColor = Color.BLACK;
        private int textSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColor = color;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            textSize = sp;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private final ListView[] columns = new ListView[3];
    private final int[] selected = new int[3];
    private List<?> level1;
    private List<? extends List<?>> level2;
    private List<? extends List<? extends List<?>>> level3;

    private OptionsPickerView(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        setTitle(builder.title);
        LinearLayout lists = new LinearLayout(getContext());
        int height = (int) (200 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < 3; i++) {
            final int level = i;
            columns[i] = new ListView(getContext());
            columns[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            columns[i].setDivider(new ColorDrawable(builder.dividerColor));
            columns[i].setDividerHeight(1);
            columns[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    select(level, position);
                }
            });
            lists.addView(columns[i], new LinearLayout.LayoutParams(0, height, 1f));
        }
        // Only OK is offered; the library's Cancel button has no match here, so leaving without a
        // choice goes through Back, which tells the listener nothing.
        Button okButton = new Button(getContext());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                builder.listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
            }
        });
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(lists);
        root.addView(okButton);
        setContentView(root);
    }

    /** options2Items is indexed by the level-1 choice, options3Items by the level-1 and level-2 choices. */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        level1 = options1Items;
        level2 = options2Items;
        level3 = options3Items;
        fill(0);
        select(0, 0);
    }

    private void select(int level, int position) {
        selected[level] = position;
        columns[level].setItemChecked(position, true);
        if (level < 2) {
            fill(level + 1);
            select(level + 1, 0);
        }
    }

    private void fill(int level) {
        // Android-PickerView hides a level whose list is null; here all three lists must be given,
        // since filling levels two and three indexes into them.
        List<?> items = level == 0 ? level1 : level == 1 ? level2.get(selected[0]) : level3.get(selected[0]).get(selected[1]);
        List<String> labels = new ArrayList<>();
        for (Object item : items) {
            labels.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        columns[level].setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(builder.textSize);
                view.setTextColor(builder.textColor);
                return view;
            }
        });
    }
}
