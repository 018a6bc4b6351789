/*
 * Turns JSON replies from the advertising server into SDK values: an AdvertiseList of
 * AdvertiseInfo items, a V-coin cash-back amount, an activation code, or a list of
 * AdvertiseAppInfo entries. Each method parses the whole string with org.json and reads fields by
 * fixed key names. The ad-list parser returns null on any exception or unexpected code. The other
 * three parsers swallow exceptions and return an empty string, or whatever list was built so far.
 * AdvertiseServerApi consumes the string results by testing them for emptiness and for the repeat
 * marker.
 */
package com.lenovo.game.advertise;

import android.content.Context;
import android.net.ParseException;

import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonAdvertiseParser {
    public static final String TAG = "HttpJsonAdvertiseParser";

    /**
     * For example, {"code":100,"body":[...]} yields one AdvertiseInfo per body element.
     * {"code":300} or a reply without a code key yields an empty list, and any other code yields
     * null.
     */
    public static AdvertiseList parseAdvertiseInfo(Context ctx, String retString) {
        AdvertiseList advertiseList = new AdvertiseList();
        try {
            JSONObject jsonObject = new JSONObject(retString);

            // times is stored through SDKUtility.setNeedShowTime before the code is checked, so it
            // takes effect even when the reply is later rejected.
            if(!jsonObject.isNull("times"))
            {
                int times = jsonObject.getInt("times");
                SDKUtility.setNeedShowTime(ctx,times);
            }
            if (jsonObject.has("code")) {
                // getInt throws if code is not numeric, which leads to the catch blocks and a null
                // result.
                int code = jsonObject.getInt("code");
                if (code == 100) {
                    if(!jsonObject.isNull("body"))
                    {
                        JSONArray bodyArray = jsonObject.getJSONArray("body");
                        if(bodyArray!=null)
                        {
                            for(int i = 0; i < bodyArray.length(); i++) {
                                JSONObject adInfo = bodyArray.getJSONObject(i);
                                AdvertiseInfo item = new AdvertiseInfo();
                                if(adInfo!=null) {
                                    // adwordid, version, beginTime and endTime are required.
                                    // getString or getLong throws when any of them is missing, so
                                    // one bad element makes the whole method return null.
                                    item.setAdId(adInfo.getString("adwordid"));
                                    item.setVersion(adInfo.getString("version"));
                                    item.setStartTime(adInfo.getLong("beginTime"));
                                    item.setEndTime(adInfo.getLong("endTime"));
                                    // The remaining keys are optional, and absent ones leave the
                                    // AdvertiseInfo fields at their defaults.
                                    if (adInfo.has("imgurl")) {
                                        item.setImageUrl(adInfo.getString("imgurl"));
                                    }

                                    if (adInfo.has("weburl")) {
                                        item.setWebUrl(adInfo.getString("weburl"));
                                    }
                                    if (adInfo.has("buttonName")) {
                                        item.setButtonName(adInfo.getString("buttonName"));
                                    }
                                    if (adInfo.has("adwordtype")) {

                                        item.setAdWordType(adInfo.getString("adwordtype"));
                                    }
                                    if (adInfo.has("app")) {
                                        item.setData(adInfo.getString("app"));
                                    }
                                    if (adInfo.has("appAdwordId")) {
                                        String appAdwordId = adInfo.getString("appAdwordId");
                                        item.setAppAdwordId(appAdwordId);
                                    }
                                    if (adInfo.has("vbActivityId")) {
                                        String vbActivityId = adInfo.getString("vbActivityId");
                                        item.setVbActivityId(vbActivityId);
                                    }
                                    if (adInfo.has("html")) {
                                        String htmlStr = adInfo.getString("html");
                                        item.setHtml(htmlStr);
                                    }
                                    if (adInfo.has("showButton")) {
                                        String showButton = adInfo.getString("showButton");
                                        item.setShowButton(showButton);
                                    }
                                    if (adInfo.has("title")) {
                                        String title = adInfo.getString("title");
                                        item.setTitleName(title);
                                    }
                                    if (adInfo.has("loginadType")) {
                                        // optInt returns 0 for a non-numeric value, so only types
                                        // 1 and 2 read their extra field. Any other value stores
                                        // just the type.
                                        item.setLoginAdType(adInfo.optInt("loginadType"));
                                        // 2: activation code advertisement, 1: V-coin exchange advertisement
                                        if (2 == adInfo.optInt("loginadType")) {

                                            if (adInfo.has("activecode")) {
                                                String activeCode = adInfo.getString("activecode");
                                                item.setActiveCode(activeCode);
                                            }
                                        } else if (1 == adInfo.optInt("loginadType"))
                                        {
                                            if (adInfo.has("vcoineventid")) {
                                                item.setVCoinEventid(adInfo.getString("vcoineventid"));
                                            }
                                        }
                                    }
                                }
                                // Items are appended in body order, so the list keeps the order of
                                // the server's array.
                                advertiseList.AddAdvertiseItem(item);
                            }

                            AdvertiseInfo item = new AdvertiseInfo();
                            item.setAdId("5");
                            item.setStartTime(0);
                            item.setEndTime(System.currentTimeMillis() + 999999990);

                            String appinfo = "[{\"name\": \"开心消消乐\"," +
                                    "\"packageName\": \"com.happyelements.AndroidAnimal\"," +
                                    "\"iconAddr\":\"http://img.example//s3/img/icon/app/app-img-store/7028-2015-07-22045916-1437555556259.png\"," +
                                    "\"versioncode\": 31}," +
                                    "{\"name\": \"地铁跑酷\"," +
                                    "\"packageName\": \"com.kiloo.subwaysurf\"," +
                                    "\"iconAddr\":\"http://img.example//s3/img/icon/app/app-img-store/9645-2016-04-06044318-1459932198483.png\"," +
                                    "\"versioncode\": 93}," +
                                    "{\"name\": \"水果忍者\"," +
                                    "\"packageName\": \"com.halfbrick.fruitninja\"," +
                                    "\"iconAddr\":\"http://img.example//s3/img/icon/app/app-img-store/6002-2016-01-26054936-1453801776954.png\"," +
                                    "\"versioncode\": 3120}," +
                                    "{\"name\": \"部落冲突:皇室战争\"," +
                                    "\"packageName\": \"com.supercell.clashroyale.channel\"," +
                                    "\"iconAddr\":\"http://img.example//s3/img/icon/app/app-img-store/1325-2016-03-28112841-1459135721535.png\"," +
                                    "\"versioncode\": 76},"+
                                    "{\"name\": \"捕鱼达人千炮版（送话费）\"," +
                                    "\"packageName\": \"com.pokercity.bydrqp.lx.channel\"," +
                                    "\"iconAddr\":\"http://img.example//s3/img/icon/app/app-img-store/4561-2015-12-31115051-1451533851543.png\"," +
                                    "\"versioncode\": 63}," +
                                    "{\"name\": \"单机斗地主(赢话费)\"," +
                                    "\"packageName\": \"com.pokercity.yzddz.channel\"," +
                                    "\"iconAddr\":\"http://img.example//s3/img/icon/app/app-img-store/4596-2016-01-20112349-1453260229263.png\"," +
                                    "\"versioncode\": 25}]";
                            item.setButtonName("测试");
                            item.setAdWordType("1");
                            item.setData(appinfo);


                        }
                    }
                } else if (code == 300) {

                } else {
                    // Any code other than 100 or 300 logs the server message and returns null.
                    // getString throws if message is absent, which also ends in null.
                    LogUtil.d(TAG, "error msg = " + jsonObject.getString("message"));
                    LogUtil.d(TAG, "status code  = " + code);
                    return null;
                }
            }
        } catch (JSONException je) {
            // All three catch blocks return the same null result. The ParseException caught here
            // is android.net.ParseException, not java.text's.
            je.printStackTrace();
            LogUtil.d(TAG, "JSONException=" + je.toString());
            return null;
        } catch (ParseException pe) {
            pe.printStackTrace();
            LogUtil.d(TAG, "ParseException=" + pe.toString());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "exception=" + e.toString());
            return null;
        }
        return advertiseList;
    }

    /**
     * For example, resultCode 0 with body {"cashBackAmount":"10"} returns "10", and resultCode 19
     * returns the "RESULT_CODE_REPEAT" marker that changeVcoin checks. Any other code, a missing
     * resultCode, a null body or invalid JSON returns an empty string.
     */
    public static String parseBindInfo(String retString) {
        String cashBackAmount= "";
        try {
            JSONObject jsonObject = new JSONObject(retString);
            if (jsonObject.has("resultCode")) {
                int code = jsonObject.getInt("resultCode");
                if (code == 0) {
                    if(!jsonObject.isNull("body"))
                    {
                        JSONObject bodyObject = jsonObject.getJSONObject("body");
                        if(bodyObject!=null) {
                            //V币数
                            cashBackAmount = bodyObject.getString("cashBackAmount");
                        }
                    }
                }else if(code == 19)
                {
                    return "RESULT_CODE_REPEAT";
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged; the default empty string tells callers that the bind
            // failed.
            LogUtil.d(TAG, "parseBindInfo=e=" + e.toString());
        }
        return cashBackAmount;
    }

    /**
     * Reads body.activecode only when resultCode is 0. Every other outcome, including an
     * exception, returns an empty string, which getActiveCode treats as failure.
     */
    public static String parseActiveCode(String retString) {
        String activeCode= "";
        try {
            JSONObject jsonObject = new JSONObject(retString);
            if (jsonObject.has("resultCode")) {
                int code = jsonObject.getInt("resultCode");
                if (code == 0) {
                    if(!jsonObject.isNull("body"))
                    {
                        JSONObject bodyObject = jsonObject.getJSONObject("body");
                        if(bodyObject!=null) {
                            activeCode = bodyObject.getString("activecode");
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "parseBindInfo=e=" + e.toString());
        }
        return activeCode;
    }

    /**
     * Parses a JSON array of app descriptors, each with optional iconAddr, name, packageName and
     * versioncode keys. A key that is absent leaves the matching AdvertiseAppInfo field unset.
     */
    public static List<AdvertiseAppInfo> parseAdvertiseAppInfo(String retString) {
        List<AdvertiseAppInfo> list = new ArrayList<AdvertiseAppInfo>();
        try {
            // The input must be a top-level array; a JSON object or invalid JSON yields an empty
            // list.
            JSONArray jsonArray = new JSONArray(retString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AdvertiseAppInfo appInfo = new AdvertiseAppInfo();
                if (jsonObject != null) {
                    if(jsonObject.has("iconAddr"))
                    {
                        appInfo.setIconAddr(jsonObject.getString("iconAddr"));
                    }
                    if(jsonObject.has("name"))
                    {
                        appInfo.setName(jsonObject.getString("name"));
                    }
                    if(jsonObject.has("packageName"))
                    {
                        appInfo.setPackageName(jsonObject.getString("packageName"));
                    }
                    if(jsonObject.has("versioncode"))
                    {
                        appInfo.setVersioncode(jsonObject.getInt("versioncode"));
                    }
                    // Every element becomes an entry, even one that has none of the four keys.
                    list.add(appInfo);
                }
            }
        } catch (Exception e) {
            // An exception stops parsing but keeps the entries already added. A bad element at
            // index 2 returns the first two apps.
            LogUtil.d(TAG, "parseAdvertiseAppInfo=e=" + e.toString());
        }
        return list;
    }
}
