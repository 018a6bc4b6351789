/*
 * Built through Builder, which collects the merchant id, app id and private key and passes itself
 * to the constructor. szfRechargeUrl assembles four params and adds a sign made from their encoded
 * form with privateKey. It then posts them to the pay server address from ServerConfig and
 * forwards a parsed RechargeList to the caller. The fields are final, so a client never changes
 * after build.
 */
package com.lenovo.payplussdk.api;

import com.lenovo.payplussdk.bean.RechargeBean;

import app.channel.ServerConfig;
import app.game.sdk.http.ApiClient;
import app.game.sdk.http.ApiResponse;
import app.game.sdk.http.RequestParams;
import app.game.sdk.http.ResponseCallback;
import app.pay.PaySdk;
import do_.if_.for_.new_.crypto.RsaSigner;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The pay gateway's client for one merchant: asks the gateway (on the pay server) which phone
 * recharge cards it takes. Requests are signed with the merchant's private key.
 */
public class PayPlusClient {

    public static final String SZF_RECHARGE_PATH = "mobile_szf_recharge.xhtml";

    public final String mchId;
    public final String appId;
    public final String privateKey;

    public PayPlusClient(Builder builder) {
        mchId = builder.mchId;
        appId = builder.appId;
        privateKey = builder.privateKey;
    }

    /**
     * Asks for the phone recharge cards; the callback's onSzfRechange gets the pay way and the
     * list of RechargeBean. Nothing is called when the gateway does not answer.
     */
    public void szfRechargeUrl(String appId, String mchId, String mchOrderNo, final PayPlusCallBack callBack) {
        // appId and mchId here come from the arguments, not from the client's fields; only
        // privateKey is taken from the client.
        RequestParams params = new RequestParams()
                .put("appId", appId)
                .put("mchId", mchId)
                .put("mchOrderNo", mchOrderNo)
                .put("productCode", ProductCode.SZF.getType());
        // The sign is made from the params as they stand before sign itself is added, so any param
        // put after this line is not covered by it.
        params.put("sign", RsaSigner.sign(ApiClient.encode(params.params), privateKey, "utf-8"));
        // The address is the pay server base from ServerConfig joined directly to
        // SZF_RECHARGE_PATH, with no separator added.
        ApiClient.post(ServerConfig.getPayServerUrl(PaySdk.application) + SZF_RECHARGE_PATH)
                .body(params)
                .execute(new ResponseCallback<RechargeList>(RechargeList.class) {
                    @Override
                    public void onSuccess(ApiResponse<RechargeList> response) {
                        super.onSuccess(response);
                        RechargeList result = response.getResult();
                        // An answer with no result or no list also calls nothing on the callback.
                        if (result != null && result.list != null) {
                            callBack.onSzfRechange(result.payway, result.list);
                        }
                    }
                });
    }

    /**
     * The gateway's answer: the pay way and its cards.
     */
    public static class RechargeList {
        @SerializedName("payway")
        public String payway;
        @SerializedName("list")
        public List<RechargeBean> list;
    }

    /**
     * Each setter returns the builder for chaining; a value never set stays null in the built
     * client.
     */
    public static class Builder {
        public String mchId;
        public String appId;
        public String privateKey;

        public Builder mchId(String mchId) {
            this.mchId = mchId;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder privateKey(String privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        public PayPlusClient build() {
            return new PayPlusClient(this);
        }
    }
}
