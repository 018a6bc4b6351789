/*
 * Gson model of the certification server's answer: code and message at the top, the user's
 * certification in data, and per-screen verification settings in verifyConfigStatus.
 * VerifyConfigStatusBean turns a head type into one of NONE, OPTIONAL or FORCED, and both
 * predicates read only that value.
 */
package com.lenovo.game.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The certification server's answer to a real-name check or an ID submission: code 10000 when
 * the call went through, and the user's certification in data.
 */
public class RegistAuthResult {

    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        /** 1 when the user is certified. */
        @SerializedName("certificationStatus")
        public int certificationStatus;
        /** The certified user's age. */
        @SerializedName("args")
        public int args;
        /** The certified user's identifier. */
        @SerializedName("pi")
        public String pi;
        @SerializedName("minors")
        public boolean minors;
        @SerializedName("verifyConfigStatus")
        public VerifyConfigStatusBean verifyConfigStatus;

        /**
         * Whether the real-name dialog is shown to a user not yet certified, per head type (1 at
         * login, 2 at the cashier): 0 not shown, 1 shown and may be closed, 2 shown and forced.
         */
        public static class VerifyConfigStatusBean {
            public static final int NONE = 0;
            public static final int OPTIONAL = 1;
            public static final int FORCED = 2;

            @SerializedName("login")
            public int login;
            @SerializedName("cashier")
            public int cashier;

            /**
             * Head type 1 reads login, 2 reads cashier, and any other value gives NONE. For
             * example, cashier = 1 with headType 2 gives OPTIONAL, so isNeedVerify is true and
             * isForceVerify is false.
             */
            public int statusOf(int headType) {
                return headType == 1 ? login : headType == 2 ? cashier : NONE;
            }

            public boolean isNeedVerify(int headType) {
                return statusOf(headType) != NONE;
            }

            public boolean isForceVerify(int headType) {
                return statusOf(headType) == FORCED;
            }
        }
    }
}
