/*
 * Reads the ad's fields from the starting intent and fills the title, the HTML content and the
 * optional button. The button is wired to runAction and the close control to finish. runAction
 * looks the ad up again by advid among the locally stored rich-text ads and picks the claim call
 * by its loginAdType. When the ad is not found or has another type, it falls back to the intent's
 * web URL.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.game.advertise.AdvertiseInfo;
import com.lenovo.game.advertise.AdvertiseList;
import com.lenovo.game.advertise.AdvertiseServerApi;
import com.lenovo.game.advertise.LocalAdvertiseData;
import com.lenovo.game.listener.OnAuthenListener;
import app.auth.singleuser.SingleUserAuth;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;

/**
 * The rich-text ad after login: title, content and, when the ad says so, a button that claims the
 * ad's V-coins (loginAdType 1) or its activation code (loginAdType 2), or else opens its web page.
 */
public class AdvertisementActivity extends Activity {

    /**
     * advid and weburl come from the intent and are read again when the button is clicked.
     */
    public String advid;
    public String weburl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_pop_advertisement"));
        advid = getIntent().getStringExtra("advid");
        weburl = getIntent().getStringExtra("weburl");
        ((TextView) findViewById(ResourceProxy.getId(this, "lenovo_pop_adv_title"))).setText(getIntent().getStringExtra("titlename"));
        String content = getIntent().getStringExtra("content");
        ((TextView) findViewById(ResourceProxy.getId(this, "lenovo_pop_adv_content"))).setText(content == null ? "" : Html.fromHtml(content));
        Button button = (Button) findViewById(ResourceProxy.getId(this, "lenovo_pop_adv_button"));
        button.setText(getIntent().getStringExtra("buttonname"));
        // Only the exact string "1" shows the button; a missing extra or any other value hides it.
        button.setVisibility("1".equals(getIntent().getStringExtra("isshowbutton")) ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAction();
            }
        });
        findViewById(ResourceProxy.getId(this, "lenovo_pop_adv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Type 1 claims V-coins and toasts the server's text. Type 2 asks for the activation code with
     * no listener, so no result is shown here. For example, an ad of type 3, or no stored ad with
     * advid, opens weburl when it is not empty; otherwise the click does nothing.
     */
    public void runAction() {
        AdvertiseInfo item = findAd(advid);
        String appId = SDKUtility.getAppID(this);
        String userName = SingleUserAuth.getUsername(this);
        if (item != null && item.getLoginAdType() == 1) {
            AdvertiseServerApi.changeVcoin(this, appId, userName, advid, item.getVbActivityId(), new OnAuthenListener() {
                @Override
                public void onFinished(boolean ret, String data) {
                    Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (item != null && item.getLoginAdType() == 2) {
            AdvertiseServerApi.getActiveCode(this, appId, userName, advid, null);
        } else if (!TextUtils.isEmpty(weburl)) {
            LeGameAcShowActivity.startActivity(this, weburl);
        }
    }

    /**
     * The rich-text ad with this appAdwordId.
     */
    public AdvertiseInfo findAd(String appAdwordId) {
        // Returns null when no rich-text ads are stored or appAdwordId is null; the first ad with
        // a matching id wins.
        AdvertiseList data = LocalAdvertiseData.getAdData_richtext(this);
        if (data != null && appAdwordId != null) {
            for (AdvertiseInfo info : data.adlist) {
                if (appAdwordId.equals(info.getAppAdwordId())) {
                    return info;
                }
            }
        }
        return null;
    }
}
