/*
 * Builds one editable row per SwitchModel for a list view, with a name field, two on-key fields
 * and two off-key fields. Each row is created the first time its position is asked for, filled
 * from the model, and then kept in viewCache. As a result, edits typed into a row stay in that
 * view when the list scrolls, and the convertView the list offers is never used. The constructor
 * picks the length limits: 5 characters for every field in the compact version, otherwise 20 for
 * the name and 30 for keys. The holder applies these limits to each new row.
 */
package com.dallarex.ahome.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.dallarex.ahome.R;
import com.dallarex.swdevice.SwitchModel;

import io.realm.OrderedRealmCollection;

import java.util.List;

public class SwitchEditAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SwitchModel> switchModels;
    private InputFilter[] nameFilters;
    private InputFilter[] keyFilters;
    /**
     * Maps a position to the one view built for it; entries are only ever added, so after the
     * model list changes a cached row still shows the data it was first filled with.
     */
    private ArrayMap<Integer,View> viewCache = new ArrayMap<>();
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
       View switchView;
        // each position gets its own view, created once and then reused from viewCache
        if (viewCache.get(position) == null) {
            switchView = inflater.inflate(R.layout.item_switch, null);
            // The holder sets the length filters before the text is filled in below, so a stored
            // value longer than the limit is cut when shown.
            SwitchEditHolder switchEditHolder = new SwitchEditHolder(switchView);
            SwitchModel model = switchModels.get(position);
            switchEditHolder.nameEdit.setText(model.realmGet$switchName());
            String onKey1 = model.realmGet$custom_on1();
            String onKey2 = model.realmGet$custom_on2();
            String offKey1 = model.realmGet$custom_off1();
            String offKey2 = model.realmGet$custom_off2();
            // Null or empty keys are skipped, so the field keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(onKey1)) {
                switchEditHolder.onKey1Edit.setText(onKey1);
            }
            if (!TextUtils.isEmpty(onKey2)) {
                switchEditHolder.onKey2Edit.setText(onKey2);
            }
            if (!TextUtils.isEmpty(offKey1)) {
                switchEditHolder.offKey1Edit.setText(offKey1);
            }
            if (!TextUtils.isEmpty(offKey2)) {
                switchEditHolder.offKey2Edit.setText(offKey2);
            }
            switchView.setTag(switchEditHolder);
            viewCache.put(position,switchView);
        }else{
            switchView=viewCache.get(position);
        }
        return switchView;
    }

    /**
     * switchModels is kept as given, not copied, so changes to the Realm collection show through
     * getCount and getModel, though not in rows already cached.
     */
    public SwitchEditAdapter(Activity activity, OrderedRealmCollection<SwitchModel> switchModels, boolean compactVersion) {
        this.inflater = activity.getLayoutInflater();
        this.switchModels = switchModels;
        if (compactVersion) {
            nameFilters = new InputFilter[]{new InputFilter.LengthFilter(5)};
            keyFilters = new InputFilter[]{new InputFilter.LengthFilter(5)};
        } else {
            nameFilters = new InputFilter[]{new InputFilter.LengthFilter(20)};
            keyFilters = new InputFilter[]{new InputFilter.LengthFilter(30)};
        }
    }

    public SwitchModel getModel(int position) {
        return switchModels.get(position);
    }

    @Override
    public int getCount() {
        // A null collection counts as an empty list.
        return switchModels == null ? 0 : switchModels.size();
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Not static, because the constructor reads nameFilters and keyFilters from the enclosing
     * adapter; every row shares the same filter arrays.
     */
    private class SwitchEditHolder {
        EditText nameEdit;
        EditText onKey1Edit;
        EditText onKey2Edit;
        EditText offKey1Edit;
        EditText offKey2Edit;

        SwitchEditHolder(View view) {
            this.nameEdit = view.findViewById(R.id.edit_switch1);
            this.onKey1Edit = view.findViewById(R.id.edit_switch1_on_key1);
            this.onKey2Edit = view.findViewById(R.id.edit_switch1_on_key2);
            this.offKey1Edit = view.findViewById(R.id.edit_switch1_off_key1);
            this.offKey2Edit = view.findViewById(R.id.edit_switch1_off_key2);
            nameEdit.setFilters(nameFilters);
            onKey1Edit.setFilters(keyFilters);
            onKey2Edit.setFilters(keyFilters);
            offKey1Edit.setFilters(keyFilters);
            offKey2Edit.setFilters(keyFilters);
        }
    }
}
