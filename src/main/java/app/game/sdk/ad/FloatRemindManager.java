/*
 * Handles server calls for the floating ball. initFloatRemind fetches whether the ball is shown
 * and its click URL. checkRemind sends the stored per-type max ids to learn whether a red dot is
 * due. Results go back through FloatDataListener callbacks, which FloatBallManager.init supplies.
 * The max ids are kept in private shared preferences, written by saveRemindMaxId and read by
 * getRemindMaxId; when nothing is stored, the read returns a built-in JSON default holding an
 * "arr" array. type caches the last type the ball request returned.
 */
package app.game.sdk.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.game.bean.FloatRemindResult;
import com.lenovo.game.listener.FloatDataListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.SDKUtility;

import app.game.sdk.http.ApiClient;
import app.game.sdk.http.ApiResponse;
import app.game.sdk.http.ResponseCallback;
import app.channel.ServerConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 悬浮球提示相关逻辑, 单例模式
 *
 */
public enum FloatRemindManager {
    INIT;

    //悬浮球初始化返回的类型
    public int type = 0;

    /**
     * 悬浮球网络初始化：类型、url
     * */
    public void initFloatRemind(final Context context, final FloatDataListener listener) {
        // The listener is called only when the body parses and holds a "data" object; an empty
        // body, no data object, a parse error or onError leave it uncalled, so the caller's flags
        // keep their earlier values.
        ApiClient.post(ServerConfig.ApiUrls.getBusinessChannelBallUrl(context))
                .param("realm", "cashier.example")
                .param("token", UserAuthManager.getSt(context))
                .header("openAppId", SDKUtility.getAppID(context))
                .execute(new ResponseCallback<String>(String.class) {
                    @Override
                    public void onSuccess(ApiResponse<String> response) {
                        try {
                            String json = response.getRawBody();
                            if (!TextUtils.isEmpty(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                if (dataObject != null) {
                                    // optInt gives 0 when "type" is missing, and only 1 shows the
                                    // ball, so type 0 or 2 gives isShow false; optString gives ""
                                    // for a missing url, which FloatBallManager ignores.
                                    int type = dataObject.optInt("type");
                                    String clickUrl = dataObject.optString("url");
                                    setType(FloatRemindManager.this, type);
                                    listener.onInitBack(type == 1, clickUrl);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ApiResponse<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 检测是否需要提醒红点
     *
     * */
    public void checkRemind(Context context, String maxIds, final FloatDataListener remindListener) {
        // Nothing is sent when maxIds is empty, which getRemindMaxId returns if no preferences
        // object exists; JSON errors while building the body are caught below, and the listener is
        // not called.
        try {
            if (!TextUtils.isEmpty(maxIds)) {
                JSONObject jsonObject = new JSONObject(maxIds);
                JSONObject postObject = new JSONObject();
                postObject.put("once", "true");
                postObject.put("openAppId", SDKUtility.getAppID(context));
                // The stored "arr" array is forwarded unchanged under "urs"; if "arr" is absent,
                // optJSONArray gives null and put with a null value leaves no "urs" key.
                JSONArray jsonArray = jsonObject.optJSONArray("arr");
                postObject.put("urs", jsonArray);
                String postBody = postObject.toString();
                // The JSON body is sent with a GET request; the callback's class argument maps the
                // reply to FloatRemindResult.
                ApiClient.get(ServerConfig.ApiUrls.getRemindBallUrl(context))
                        .param("realm", "cashier.example")
                        .param("token", UserAuthManager.getSt(context))
                        .json(postBody)
                        .execute(new ResponseCallback<FloatRemindResult>(FloatRemindResult.class) {
                            @Override
                            public void onSuccess(ApiResponse<FloatRemindResult> response) {
                                super.onSuccess(response);
                                // A null result or null data means no listener call at all, so
                                // hasRemind keeps its earlier value.
                                if (response.getResult() != null) {
                                    FloatRemindResult result = response.getResult();
                                    if (result.data != null) {
                                        // Reports false first, then true with the newest ids at most
                                        // once if any item needs a remind, so the listener may be
                                        // called twice per response.
                                        remindListener.onRemindBack(false, "");
                                        List<FloatRemindResult.DataBean.UrsBean> ursBeans = result.data.urs;
                                        if (ursBeans != null && ursBeans.size() > 0) {
                                            // Stops at the first item that needs a remind and
                                            // passes the whole list, not only that item.
                                            for (FloatRemindResult.DataBean.UrsBean itemBean : ursBeans) {
                                                if (itemBean.isShowRemind()) {
                                                    remindListener.onRemindBack(true, ursBeans);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiResponse<FloatRemindResult> response) {
                                super.onError(response);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存红点提醒的maxId
     * @param context Activity上下文
     * @param maxIds 红点信息
     */
    public void saveRemindMaxId(Context context, String maxIds) {
        // The same file and key are read in getRemindMaxId.
        SharedPreferences preferences = context.getSharedPreferences("le_game_sdk_max_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("remind_max_id", maxIds);

        // apply writes to disk in the background on API 9 and later; the blocking commit is used
        // only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * 获取红点提醒的maxId
     */
    public String getRemindMaxId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("le_game_sdk_max_id", Context.MODE_PRIVATE);
        if (preferences != null) {
            // When the key was never saved, returns a default in the shape checkRemind reads, with
            // each "arr" entry's maxId set to zero.
            return preferences.getString("remind_max_id", "{\"arr\":[{\"type\":\"voucher\",\"maxId\":\"0\",\"expierdate\":\"2020-01-01 00:00:00\"},{\"type\":\"sdkad\",\"maxId\":\"0\"},{\"type\":\"giftbat\",\"maxId\":0}]}");
        }

        return "";
    }

    public int getType() {
        return type;
    }

    /**
     * Static setter called from the anonymous callback; it returns the value it stored.
     */
    public static int setType(FloatRemindManager manager, int type) {
        manager.type = type;
        return type;
    }
}
