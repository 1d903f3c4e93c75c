/*
 * Parcelable timer entry with open and close times, a day selection and a mode, whose identity is
 * its index alone. One constructor takes the days as a byte and stores the index unchanged; the
 * other takes them as a char array and clamps a negative index to 0. wifiSweekday and
 * weekdayString are set only through setters. equals and hashCode compare nothing but index, so
 * sets and list lookups treat two entries with the same index as the same timer.
 */
package com.dallarex.ahome.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class SetTimeBean implements Parcelable {

    private int openTimeHour;
    private int openTimeMinutes;
    private int closeTimeHour;
    private int closeTimeMinutes;

    private byte weekday;
    /**
     * Stays null when the byte constructor or the no-argument constructor is used.
     */
    private char[] wifiWeekday;
    private String wifiSweekday;
    /**
     * The only field used by equals and hashCode.
     */
    private int index;
    private String weekdayString;
    private int timingMode;

    public String getWifiSweekday() {
        return wifiSweekday;
    }

    public void setWifiSweekday(String wifiSweekday) {
        this.wifiSweekday = wifiSweekday;
    }

    public char[] getWifiWeekday() {
        return wifiWeekday;
    }

    public void setWifiWeekday(char[] wifiWeekday) {
        this.wifiWeekday = wifiWeekday;
    }

    public int getTimingMode() {
        return timingMode;
    }

    public void setTimingMode(int timingMode) {
        this.timingMode = timingMode;
    }

    /**
     * Mirrors writeToParcel field for field; the two must change together or later fields read the
     * wrong bytes.
     */
    protected SetTimeBean(Parcel in) {
        openTimeHour = in.readInt();
        openTimeMinutes = in.readInt();
        closeTimeHour = in.readInt();
        closeTimeMinutes = in.readInt();
        weekday = in.readByte();
        // A null array written by writeCharArray comes back as null here.
        wifiWeekday = in.createCharArray();
        wifiSweekday = in.readString();
        index = in.readInt();
        weekdayString = in.readString();
        timingMode = in.readInt();
    }

    public static final Creator<SetTimeBean> CREATOR = new Creator<SetTimeBean>() {
        @Override
        public SetTimeBean createFromParcel(Parcel in) {
            return new SetTimeBean(in);
        }

        @Override
        public SetTimeBean[] newArray(int size) {
            return new SetTimeBean[size];
        }
    };

    public String getWeekdayString() {
        return weekdayString;
    }

    public void setWeekdayString(String weekdayString) {
        this.weekdayString = weekdayString;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte getWeekday() {
        return weekday;
    }

    public void setWeekday(byte weekday) {
        this.weekday = weekday;
    }

    public int getOpenTimeHour() {
        return openTimeHour;
    }

    public void setOpenTimeHour(int openTimeHour) {
        this.openTimeHour = openTimeHour;
    }

    public int getOpenTimeMinutes() {
        return openTimeMinutes;
    }

    public void setOpenTimeMinutes(int openTimeMinutes) {
        this.openTimeMinutes = openTimeMinutes;
    }

    public int getCloseTimeHour() {
        return closeTimeHour;
    }

    public void setCloseTimeHour(int closeTimeHour) {
        this.closeTimeHour = closeTimeHour;
    }

    public int getCloseTimeMinutes() {
        return closeTimeMinutes;
    }

    public void setCloseTimeMinutes(int closeTimeMinutes) {
        this.closeTimeMinutes = closeTimeMinutes;
    }

    /**
     * Unlike the char-array constructor, a negative index is kept as given here, and wifiWeekday
     * stays null.
     */
    public SetTimeBean(int openTimeHour, int openTimeMinutes, int closeTimeHour, int closeTimeMinutes, int index, byte weekday, int timingMode) {
        this.openTimeHour = openTimeHour;
        this.openTimeMinutes = openTimeMinutes;
        this.closeTimeHour = closeTimeHour;
        this.closeTimeMinutes = closeTimeMinutes;
        this.index = index;
        this.weekday = weekday;
        this.timingMode = timingMode;
    }

    /**
     * The Wi-Fi form: the weekdays come as a char array (one '1' or '0' per day) and weekday
     * stays 0.
     */
    public SetTimeBean(int index, char[] wifiWeekday, int timingMode, int openTimeHour, int openTimeMinutes, int closeTimeHour, int closeTimeMinutes) {
        // negative ids are stored as 0
        int number = index < 0 ? 0 : index;
        this.openTimeHour = openTimeHour;
        this.openTimeMinutes = openTimeMinutes;
        this.closeTimeHour = closeTimeHour;
        this.closeTimeMinutes = closeTimeMinutes;
        this.index = number;
        this.wifiWeekday = wifiWeekday;
        this.timingMode = timingMode;
    }

    /**
     * Leaves every field at its default: zeros, and null for the array and both strings.
     */
    public SetTimeBean() {

    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a SetTimeBean. Example: entries
        // built with index -3 and -1 by the char-array constructor both hold 0 and compare equal
        // even if their times differ.
        if (getClass() == obj.getClass()) {
            SetTimeBean other = (SetTimeBean) obj;
            return this.index == other.index;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returning index keeps equal objects at equal hash codes, as equals requires.
        return index;
    }

    @Override
    public String toString() {
        return "SetTimeBean{" +
                "openTimeHour=" + openTimeHour +
                ", openTimeMinutes=" + openTimeMinutes +
                ", closeTimeHour=" + closeTimeHour +
                ", closeTimeMinutes=" + closeTimeMinutes +
                ", weekday=" + weekday +
                ", wifiWeekday=" + Arrays.toString(wifiWeekday) +
                ", wifiSweekday='" + wifiSweekday + '\'' +
                ", index=" + index +
                ", weekdayString='" + weekdayString + '\'' +
                ", timingMode=" + timingMode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(openTimeHour);
        dest.writeInt(openTimeMinutes);
        dest.writeInt(closeTimeHour);
        dest.writeInt(closeTimeMinutes);
        dest.writeByte(weekday);
        dest.writeCharArray(wifiWeekday);
        dest.writeString(wifiSweekday);
        dest.writeInt(index);
        dest.writeString(weekdayString);
        dest.writeInt(timingMode);
    }

}
