package com.fentalor.stock.bean;

/**
 * A customer-service row: type 1 phone, 2 online service, 3 email; its title and value.
 */
public class NewsReadStore {

    private final int type;
    private final String title;
    private final String value;

    public NewsReadStore(int type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
