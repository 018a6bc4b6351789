/*
 * A plain holder of one recommended app's icon address, name, package and version code, with bean
 * getters and setters over public fields.
 */
package com.lenovo.game.advertise;

/**
 * One app that an ad recommends (the "app" list of an ad).
 */
public class AdvertiseAppInfo {

    public String iconAddr;
    public String name;
    public String packageName;
    /**
     * An int, unlike the other fields; it is 0 when never set.
     */
    public int versioncode;

    public String getIconAddr() {
        return iconAddr;
    }

    public void setIconAddr(String iconAddr) {
        this.iconAddr = iconAddr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }
}
