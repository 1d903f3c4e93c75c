/*
 * Holds one gateway node's description and online flag, and can be passed between Android
 * components as a Parcel. The full constructor derives serviceUUID from the hardware string, while
 * the no-argument constructor and setters leave it to the caller. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.dallarex.ahome.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class GatewayNode implements Parcelable {
    private String deviceName; //设备名称
    private String gatewayNodeMac; //目标mac
    private String firmwareVersion; //版本号
    private String hardware; //硬件版本
    private String gatewayMac;//所属网关
    private String serviceUUID; //蓝牙uuid
    private boolean online; //在线状态

    /**
     * Arguments arrive in a different order from the fields: hardware comes first, and the last
     * parameter, mac, becomes gatewayMac rather than gatewayNodeMac. hardware must be non-null,
     * because switching on a null String throws NullPointerException.
     */
    public GatewayNode(String hardware, String firmwareVersion, String deviceName, String gatewayNodeMac, boolean isOnline, String mac) {
        this.deviceName = deviceName;
        this.gatewayNodeMac = gatewayNodeMac;
        this.firmwareVersion = firmwareVersion;
        this.hardware = hardware;
        this.online = isOnline;
        this.gatewayMac = mac;
        // the service UUID depends on the hardware model
        switch (this.hardware) {
            case "PC069_V1.0":
                this.serviceUUID = "fff0";
                break;

            case "PC085_A_V1.0.0":
                this.serviceUUID = "ffe0";
                break;
            default:
                this.serviceUUID = "fff0";
                break;
        }
    }

    /**
     * Leaves every field null or false, serviceUUID included, until setters fill them.
     */
    public GatewayNode() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected GatewayNode(Parcel in) {
        deviceName = in.readString();
        gatewayNodeMac = in.readString();
        firmwareVersion = in.readString();
        hardware = in.readString();
        gatewayMac = in.readString();
        serviceUUID = in.readString();
        // The flag travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        online = in.readByte() != 0;
    }

    public static final Creator<GatewayNode> CREATOR = new Creator<GatewayNode>() {
        @Override
        public GatewayNode createFromParcel(Parcel in) {
            return new GatewayNode(in);
        }

        @Override
        public GatewayNode[] newArray(int size) {
            return new GatewayNode[size];
        }
    };

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getGatewayNodeMac() {
        return gatewayNodeMac;
    }

    public void setGatewayNodeMac(String gatewayNodeMac) {
        this.gatewayNodeMac = gatewayNodeMac;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardware() {
        return hardware;
    }

    /**
     * Changing hardware here does not recompute serviceUUID, which keeps whatever value it had.
     */
    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getGatewayMac() {
        return gatewayMac;
    }

    public void setGatewayMac(String gatewayMac) {
        this.gatewayMac = gatewayMac;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String toString() {
        return "GatewayNode{" +
                "deviceName='" + deviceName + '\'' +
                ", gatewayNodeMac='" + gatewayNodeMac + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", hardware='" + hardware + '\'' +
                ", gatewayMac='" + gatewayMac + '\'' +
                ", serviceUUID='" + serviceUUID + '\'' +
                ", online=" + online +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(gatewayNodeMac);
        dest.writeString(firmwareVersion);
        dest.writeString(hardware);
        dest.writeString(gatewayMac);
        dest.writeString(serviceUUID);
        dest.writeByte((byte) (online ? 1 : 0));
    }
}
