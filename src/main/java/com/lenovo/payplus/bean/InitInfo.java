package com.lenovo.payplus.bean;

import shaded.json.mapping.annotation.JsonKey;

import java.io.Serializable;
import java.util.List;

/**
 * The pay server's answer to the app's pay init: the merchant's parameters, the goods and the pay
 * channels (channelListOther on an emulator).
 */
public class InitInfo implements Serializable {
    @JsonKey("body")
    public BodyBean body;

    public static class BodyBean implements Serializable {
        @JsonKey("channel")
        public ChannelBean channel;
        @JsonKey("goodsList")
        public List<GoodsListBean> goodsList;
        @JsonKey("channelList")
        public List<PayTypeBean> channelList;
        @JsonKey("channelListOther")
        public List<PayTypeBean> channelListOther;
    }

    public static class ChannelBean implements Serializable {
        @JsonKey("merchantId")
        public String merchantId;
        @JsonKey("appId")
        public String appId;
        @JsonKey("privateKey")
        public String privateKey;
        @JsonKey("notifyUrl")
        public String notifyUrl;
    }
}
