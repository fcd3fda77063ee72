package com.yx.basic.model.optstock;

/**
 * A watch-list group: 0 all, 1 HK, 2 US, 3 A-shares, 4 holdings, 5 funds (these follow the
 * "all" list), and the user's own groups (ids above 10), which keep their own stock lists.
 */
public class OptGroup {

    public static final int ID_ALL = 0;
    public static final int ID_HK = 1;
    public static final int ID_US = 2;
    public static final int ID_HS = 3;
    public static final int ID_HOLD = 4;
    public static final int ID_FUND = 5;
    public static final int FIRST_CUSTOM_ID = 11;

    private int id;
    private String name;

    public OptGroup() {
    }

    public OptGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCustom() {
        return id >= FIRST_CUSTOM_ID;
    }
}
