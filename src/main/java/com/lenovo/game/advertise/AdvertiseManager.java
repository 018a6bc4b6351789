/*
 * A lazily created singleton that asks AdvertiseServerApi for ads and writes any answer to the
 * matching LocalAdvertiseData file. Image and quit ads go through getAdvertiseInfo, rich-text ads
 * through getAdvertiseInfo_richtext, and both then reach report.
 */
package com.lenovo.game.advertise;

import android.content.Context;

import com.lenovo.game.listener.OnAuthenListener;

/**
 * Fetches the ads from the ad server and keeps them in LocalAdvertiseData. The listener hears true
 * once the answer is kept, false when the server answered with an error or the call failed.
 */
public class AdvertiseManager {

    public static AdvertiseManager instance;

    public static synchronized AdvertiseManager getInstance() {
        if (instance == null) {
            instance = new AdvertiseManager();
        }
        return instance;
    }

    public void getAdvertiseInfo(final Context context, String appId, String adwordId, String version,
                                 final OnAuthenListener listener) {
        // The fourth argument is passed as null here.
        AdvertiseServerApi.getAdvertiseInfo(context, appId, adwordId, null, version, new AdvertiseListener() {
            @Override
            public void onCallBack(AdvertiseList list) {
                // A null answer skips the save, so the ads saved last time stay in place.
                if (list != null) {
                    LocalAdvertiseData.saveAdData(context, list);
                }
                report(listener, list);
            }
        });
    }

    public void getAdvertiseInfo_richtext(final Context context, String appId, String version,
                                          final OnAuthenListener listener) {
        AdvertiseServerApi.getAdvertiseInfo_richtext(context, appId, null, version, new AdvertiseListener() {
            @Override
            public void onCallBack(AdvertiseList list) {
                if (list != null) {
                    LocalAdvertiseData.saveAdData_richtext(context, list);
                }
                report(listener, list);
            }
        });
    }

    public static void report(OnAuthenListener listener, AdvertiseList list) {
        if (listener != null) {
            // The message is the ad count as text, e.g. 3 ads give "3"; a null list gives "error".
            // The listener itself may be null.
            listener.onFinished(list != null, list != null ? String.valueOf(list.adlist.size()) : "error");
        }
    }
}
