/*
 * Mutable holder for one row of the controlling-company detail: the holding company's organisation
 * ID and name, and the date from which that row applies. Values go in and out through plain
 * setters and getters with no checks, so nulls are kept exactly as given.
 */
package kd.taxc.ictm.common.dto;

import java.util.Date;

/**
 * 管控公司明细（应用参数controllingcompanydetail中的一行）
 */
public class ControlCompanyDetailDto {

    /** 控股公司组织ID */
    private String companyorg;

    /** 控股公司组织名称 */
    private String companyorgname;

    /** 有效期起 */
    private Date startdate;

    public String getCompanyorg() {
        return companyorg;
    }

    public void setCompanyorg(String companyorg) {
        this.companyorg = companyorg;
    }

    public String getCompanyorgname() {
        return companyorgname;
    }

    public void setCompanyorgname(String companyorgname) {
        this.companyorgname = companyorgname;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }
}
