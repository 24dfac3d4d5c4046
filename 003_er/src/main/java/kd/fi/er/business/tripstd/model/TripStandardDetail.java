/*
 * Describes one trip standard line: its type, cities and area, currency, standard and high-season
 * amounts, the user it applies to, and text descriptions. Equality and hashing use only the
 * standard type, the trip area and the currency. So in a set or map, lines that differ only in
 * amount, cities, user or description count as duplicates. All other members are plain accessors
 * with no checks.
 */
package kd.fi.er.business.tripstd.model;

import java.math.BigDecimal;
import java.util.List;

public class TripStandardDetail {

    private String tripstandardtype;

    /**
     * The setter stores the given list reference as is, so later changes made through the caller's
     * list show up here.
     */
    private List<String> cityIds;

    private String tripArea;
    /**
     * 币种
     */
    private String currency;
    /**
     * 标准金额
     */
    private BigDecimal standardamount;
    /**
     * 旺季标准金额
     */
    private BigDecimal highSeasonStandardamount;
    /**
     * 人员id
     */
    private Long userId;
    /**
     * 归属人是否为补助控制人员
     */
    private Boolean userOutStdCtrl;

    /**
     * 标准明细描述
     */
    private String stdDetailDes;


    /**
     * 旺季和标准明细描述
     */
    private String stdAndHighSeasonDetailDes;

    public String getTripstandardtype() {
        return tripstandardtype;
    }

    public void setTripstandardtype(String tripstandardtype) {
        this.tripstandardtype = tripstandardtype;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getStandardamount() {
        return standardamount;
    }

    public void setStandardamount(BigDecimal standardamount) {
        this.standardamount = standardamount;
    }

    public List<String> getCityIds() {
        return cityIds;
    }

    public void setCityIds(List<String> cityIds) {
        this.cityIds = cityIds;
    }

    public String getTripArea() {
        return tripArea;
    }

    public void setTripArea(String tripArea) {
        this.tripArea = tripArea;
    }

    /**
     * Hashes the same three fields that equals compares, which keeps equal objects in the same
     * hash bucket. A null field adds 0, so if all three are null the result is
     * ((31·1+0)·31+0)·31+0 = 29791. Any new field added to equals must also be added here.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((currency == null) ? 0 : currency.hashCode());
        result = prime * result + ((tripArea == null) ? 0 : tripArea.hashCode());
        result = prime * result + ((tripstandardtype == null) ? 0 : tripstandardtype.hashCode());
        return result;
    }


    /**
     * Two lines match when currency, tripArea and tripstandardtype are each both null or equal.
     * Amounts and cityIds are ignored, so a lookup by these three keys returns the first stored
     * line whatever its amount.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact runtime classes means an instance of a subclass never equals an instance
        // of this class, even when the key fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        TripStandardDetail other = (TripStandardDetail) obj;
        if (currency == null) {
            if (other.currency != null) {
                return false;
            }
        } else if (!currency.equals(other.currency)) {
            return false;
        }
        if (tripArea == null) {
            if (other.tripArea != null) {
                return false;
            }
        } else if (!tripArea.equals(other.tripArea)) {
            return false;
        }
        if (tripstandardtype == null) {
            if (other.tripstandardtype != null) {
                return false;
            }
        } else if (!tripstandardtype.equals(other.tripstandardtype)) {
            return false;
        }
        return true;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Boolean getUserOutStdCtrl() {
        return userOutStdCtrl;
    }

    /**
     * Stores the flag as given. It may be null, so callers that unbox the getter's result need a
     * value to have been set.
     */
    public void setUserOutStdCtrl(Boolean outStdCtrlUser) {
        this.userOutStdCtrl = outStdCtrlUser;
    }

    public BigDecimal getHighSeasonStandardamount() {
        return highSeasonStandardamount;
    }

    public void setHighSeasonStandardamount(BigDecimal highSeasonStandardamount) {
        this.highSeasonStandardamount = highSeasonStandardamount;
    }

    public String getStdDetailDes() {
        return stdDetailDes;
    }

    public void setStdDetailDes(String stdDetailDes) {
        this.stdDetailDes = stdDetailDes;
    }

    public String getStdAndHighSeasonDetailDes() {
        return stdAndHighSeasonDetailDes;
    }

    public void setStdAndHighSeasonDetailDes(String stdAndHighSeasonDetailDes) {
        this.stdAndHighSeasonDetailDes = stdAndHighSeasonDetailDes;
    }
}
