/*
 * Plain nested beans of public fields: a code, a message, and a data object holding the urs list.
 */
package com.lenovo.game.bean;

import java.util.List;

/**
 * The floating ball server's answer to the remind check: for each kind of reminder the newest id,
 * and whether it is newer than the one the player saw.
 */
public class FloatRemindResult {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {

        public List<UrsBean> urs;

        public static class UrsBean {

            public String type;
            /**
             * maxId and expierdate are kept as text; this class compares nothing itself.
             */
            public String maxId;
            public String expierdate;
            public boolean showRemind;

            public boolean isShowRemind() {
                return showRemind;
            }
        }
    }
}
