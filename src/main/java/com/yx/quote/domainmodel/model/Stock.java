package com.yx.quote.domainmodel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.Locale;

/**
 * A security: its market ("hk", "us", "sh", "sz", "usoption", ...), code and name; the id is
 * market + code. type1 is the kind (1 stock, 2 fund, 3 warrant, 4 index, 5 bond, 6 option,
 * 7 plate); type2/type3 narrow it (type3 202 an OTC fund, 301 an HK warrant, 302 an HK CBBC).
 */
public class Stock extends SecuID implements Parcelable {

    public static final int TYPE1_STOCK = 1;
    public static final int TYPE1_FUND = 2;
    public static final int TYPE1_WARRANT = 3;
    public static final int TYPE1_INDEX = 4;
    public static final int TYPE1_BOND = 5;
    public static final int TYPE1_OPTION = 6;
    public static final int TYPE1_PLATE = 7;
    public static final int TYPE3_OTC_FUND = 202;
    public static final int TYPE3_HK_WARRANT = 301;
    public static final int TYPE3_HK_CBBC = 302;

    /** Markets an id can start with, longest first, so "usoption" wins over "us". */
    private static final String[] MARKETS = {"usoption", "cryptohash", "cryptoosl", "cryptobn", "hk", "us", "sh", "sz", "hs"};

    private String name;
    private int type1;
    private int type2;
    private int type3;

    public Stock() {
    }

    public static Stock newStock(String market, String code) {
        return newStock(market, code, null);
    }

    /**
     * A stock of the market and code (an empty code names only the market), or null without a
     * market.
     */
    public static Stock newStock(String market, String code, String name) {
        if (TextUtils.isEmpty(market)) {
            return null;
        }
        Stock stock = new Stock();
        stock.market = market.toLowerCase(Locale.ROOT);
        stock.code = code == null ? "" : code;
        stock.name = name;
        return stock;
    }

    /**
     * The stock of an id (market + code, "hk00700"), or null when no known market starts it.
     */
    public static Stock newStock(String id) {
        if (id == null) {
            return null;
        }
        String lower = id.toLowerCase(Locale.ROOT);
        for (String market : MARKETS) {
            if (lower.startsWith(market) && id.length() > market.length()) {
                return newStock(market, id.substring(market.length()));
            }
        }
        return null;
    }

    public String getStockId() {
        return getId();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType1() {
        return type1;
    }

    public int getType2() {
        return type2;
    }

    public int getType3() {
        return type3;
    }

    public void setTypes(int type1, int type2, int type3) {
        this.type1 = type1;
        this.type2 = type2;
        this.type3 = type3;
    }

    public boolean isHKStock() {
        return "hk".equals(market);
    }

    public boolean isUSStock() {
        return "us".equals(market);
    }

    /** An A-share (Shanghai or Shenzhen). */
    public boolean isHSStock() {
        return "sh".equals(market) || "sz".equals(market) || "hs".equals(market);
    }

    /** A US stock option (market "usoption"). */
    public boolean isUSStockOpt() {
        return "usoption".equals(market);
    }

    public boolean isCryptosCoin() {
        return market != null && market.startsWith("crypto");
    }

    public boolean isIndexStock() {
        return type1 == TYPE1_INDEX;
    }

    /** A plain share (not a fund, warrant, index, bond or option). */
    public boolean isStandStock() {
        return type1 == TYPE1_STOCK;
    }

    public boolean isOtcFundStock() {
        return type3 == TYPE3_OTC_FUND;
    }

    public boolean isHKWarrant() {
        return isHKStock() && type3 == TYPE3_HK_WARRANT;
    }

    public boolean isHKCbbc() {
        return isHKStock() && type3 == TYPE3_HK_CBBC;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Stock && getId().equalsIgnoreCase(((Stock) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(market);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(type1);
        dest.writeInt(type2);
        dest.writeInt(type3);
    }

    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            Stock stock = new Stock();
            stock.market = in.readString();
            stock.code = in.readString();
            stock.name = in.readString();
            stock.type1 = in.readInt();
            stock.type2 = in.readInt();
            stock.type3 = in.readInt();
            return stock;
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}
