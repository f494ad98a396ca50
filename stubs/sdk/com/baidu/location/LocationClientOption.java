/*
 * Stand-in for the Baidu location SDK's options (the SDK is not served). The device stand-in
 * LocationClient always answers with the last known fix and its address, so the options are
 * only kept.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode;
    String coorType;
    int scanSpan;
    boolean needAddress, needDeviceDirect;
    int priority;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    /**
     * The scan span is only stored here; in the real SDK a positive span makes the client report
     * fixes repeatedly.
     */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setNeedDeviceDirect(boolean needDeviceDirect) { this.needDeviceDirect = needDeviceDirect; }
    public void setPriority(int priority) { this.priority = priority; }
}
