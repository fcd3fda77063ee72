package com.fentalor.stock.module.trade.api.response;

import com.fentalor.stock.bean.ISortIconLabel;

import java.util.List;

/** A server-configured section of function links (key "GNPZ": the trade page's "more" links). */
public class SystemConfigOtherResponse {
    public String key;
    public String sectionName;
    public boolean isShow;
    public List<MoreFunction> linkList;

    /**
     * One link: jumpType 1 opens the browser, 2 an app scheme, otherwise the web page through the
     * auth link; category groups it on the "all functions" screen.
     */
    public static class MoreFunction implements ISortIconLabel {
        public static final int JUMP_BROWSER = 1;
        public static final int JUMP_NATIVE = 2;

        public String key;
        public String name;
        public String link;
        public String logo;
        public String logoDarkMode;
        public boolean isShow;
        public int jumpType;
        public int category;
        private transient int sortPosition = -1;

        public boolean isJumpBrowser() {
            return jumpType == JUMP_BROWSER;
        }

        public boolean isJumpNative() {
            return jumpType == JUMP_NATIVE;
        }

        public int category() {
            return category;
        }

        @Override
        public String getItemId() {
            return key;
        }

        @Override
        public int getSortPosition() {
            return sortPosition;
        }

        @Override
        public void setSortPosition(int position) {
            sortPosition = position;
        }
    }
}
