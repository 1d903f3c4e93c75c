/*
 * A picker item for choosing a region: each region carries a code, a name and its child regions.
 */
package com.dallarex.ahome.beans;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * One region of the three-level picker (province, city, county); data holds the level below.
 */
public class RegionBean implements IPickerViewData {

    private String region_code;
    private String region_name;
    /**
     * Holds the same type, so the three levels are lists within lists.
     */
    private List<RegionBean> data;

    public String getRegion_code() {
        return region_code;
    }

    public String getRegion_name() {
        return region_name;
    }

    public List<RegionBean> getData() {
        return data;
    }

    /**
     * The picker shows the region's name.
     */
    @Override
    public String getPickerViewText() {
        return region_name;
    }
}
