/*
 * Holds two flags filled by LenovoSetLoader.load; each is false when its property is absent or not
 * "true".
 */
package com.lenovo.lsf.lenovoid.utility;

/**
 * The account app's setting on sharing its signed-in account with other apps: shared with all
 * (is_contect_apk), or only while no contact app is installed (half_contact_apk).
 */
public class LenovoSetBean {
    public boolean is_contect_apk;
    public boolean half_contact_apk;
}
