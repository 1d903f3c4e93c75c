/*
 * One address record, holding a person's name, province, city, district, detailed address and a
 * custom area, all exposed through getters only.
 */
package com.dallarex.ahome.beans;

import java.io.Serializable;

/**
 * One of the user's addresses. Serializable, so it can be handed to EditAddressActivity in an
 * intent. The id is a number held as text.
 */
public class UserAddressBean implements Serializable {

    private String id;
    private String name;
    private String province;
    private String city;
    private String district;
    private String detailed_address;
    private String custom_area;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getDetailed_address() {
        return detailed_address;
    }

    public String getCustom_area() {
        return custom_area;
    }
}
