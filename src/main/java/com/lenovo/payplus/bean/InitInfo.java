/*
 * Gson fills the nested beans from the pay init JSON by their SerializedName keys, so the Java
 * fields can be renamed without changing the keys. Every nested type implements Serializable as
 * well, since serializing an InitInfo also serializes its body, channel and lists.
 */
package com.lenovo.payplus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The pay server's answer to the app's pay init: the merchant's parameters, the goods and the pay
 * channels (channelListOther on an emulator).
 */
public class InitInfo implements Serializable {
    @SerializedName("body")
    public BodyBean body;

    public static class BodyBean implements Serializable {
        @SerializedName("channel")
        public ChannelBean channel;
        @SerializedName("goodsList")
        public List<GoodsListBean> goodsList;
        @SerializedName("channelList")
        public List<PayTypeBean> channelList;
        /**
         * Same element type as channelList; as with every field here, Gson leaves it null when its
         * key is absent.
         */
        @SerializedName("channelListOther")
        public List<PayTypeBean> channelListOther;
    }

    public static class ChannelBean implements Serializable {
        @SerializedName("merchantId")
        public String merchantId;
        @SerializedName("appId")
        public String appId;
        @SerializedName("privateKey")
        public String privateKey;
        @SerializedName("notifyUrl")
        public String notifyUrl;
    }
}
