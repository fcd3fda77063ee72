/*
 * Holds received values only: apart from MainBusinessBean's setters there are just getters, and
 * nothing is computed. profile and holder are single objects, while conception, maincompbus and
 * maincomparea are lists, the last two sharing one row type. Nothing here assigns these fields, so
 * whatever fills the object decides whether each one is null.
 */
package com.yx.basic.model.http.api.ashare.response;

import java.util.List;

/**
 * An A-share company's profile: its industry (plate and change x100), facts and brief, its
 * concepts, main businesses by product and by region (income, proportion %), and the holder
 * statistics (counts, shares and rates in %).
 */
public class AshareProfileResponse {
    private ProfileBean profile;
    private List<ConceptionBean> conception;
    private List<MainBusinessBean> maincompbus;
    private List<MainBusinessBean> maincomparea;
    private HolderBean holder;

    public ProfileBean getProfile() {
        return profile;
    }

    public List<ConceptionBean> getConception() {
        return conception;
    }

    public List<MainBusinessBean> getMaincompbus() {
        return maincompbus;
    }

    public List<MainBusinessBean> getMaincomparea() {
        return maincomparea;
    }

    public HolderBean getHolder() {
        return holder;
    }

    public static class ProfileBean {
        private String industryCode;
        private String platCode;
        private String industryName;
        /**
         * A primitive double: when no value is set it reads 0, the same as a real zero change.
         */
        private double industryPctchng;
        private String compName;
        private String listedDate;
        private String chairman;
        private String compBrief;

        public String getIndustryCode() {
            return industryCode;
        }

        public String getPlatCode() {
            return platCode;
        }

        public String getIndustryName() {
            return industryName;
        }

        public double getIndustryPctchng() {
            return industryPctchng;
        }

        public String getCompName() {
            return compName;
        }

        public String getListedDate() {
            return listedDate;
        }

        public String getChairman() {
            return chairman;
        }

        public String getCompBrief() {
            return compBrief;
        }
    }

    public static class ConceptionBean {
        private String conceptionName;
        /**
         * The same kind of value as industryPctchng, for one concept; also 0 when unset.
         */
        private double conceptionPctchng;
        private String platCode;
        private String conceptionCode;

        public String getConceptionName() {
            return conceptionName;
        }

        public double getConceptionPctchng() {
            return conceptionPctchng;
        }

        public String getPlatCode() {
            return platCode;
        }

        public String getConceptionCode() {
            return conceptionCode;
        }
    }

    /**
     * The only bean with setters, so its rows can be changed after they are filled.
     */
    public static class MainBusinessBean {
        private float proportion;
        /**
         * float keeps about seven significant digits: an income of 1234567891 is stored as
         * 1234567936, since floats near that size are spaced 128 apart.
         */
        private float businessIncome;
        private String majorBusiness;

        public float getProportion() {
            return proportion;
        }

        public void setProportion(float proportion) {
            this.proportion = proportion;
        }

        public float getBusinessIncome() {
            return businessIncome;
        }

        public void setBusinessIncome(float businessIncome) {
            this.businessIncome = businessIncome;
        }

        public String getMajorBusiness() {
            return majorBusiness;
        }

        public void setMajorBusiness(String majorBusiness) {
            this.majorBusiness = majorBusiness;
        }
    }

    public static class HolderBean {
        /**
         * Boxed, unlike the other numbers here, so an unset holder count or holding per holder
         * stays null instead of reading 0.
         */
        private Double holderNum;
        private Double holdingEach;
        private String topShareHolderName;
        private double topShareHoldingRate;
        /**
         * A primitive, so 0 can mean either that none is pledged or that no value was set.
         */
        private double pledgeNum;
        private double shareHoldingRate;
        private double floatHoldingRate;
        private double organHoldingRate;

        /**
         * May return null; unboxing it into a double then throws NullPointerException.
         */
        public Double getHolderNum() {
            return holderNum;
        }

        public Double getHoldingEach() {
            return holdingEach;
        }

        public String getTopShareHolderName() {
            return topShareHolderName;
        }

        public double getTopShareHoldingRate() {
            return topShareHoldingRate;
        }

        public double getPledgeNum() {
            return pledgeNum;
        }

        public double getShareHoldingRate() {
            return shareHoldingRate;
        }

        public double getFloatHoldingRate() {
            return floatHoldingRate;
        }

        public double getOrganHoldingRate() {
            return organHoldingRate;
        }
    }
}
