/*
 * Holds the license-check flags; the check method returns false unconditionally, whatever either
 * constant holds.
 */
package kd.taxc.ictm.common.constant;

/**
 * 授权相关常量
 *
 */
public class IctmLicenseConstant {

    /** 税务关联套开*/
    public static final boolean ICTM_LICENSE = false;
    public static final Boolean IS_OPEN_PARTICULARITY_LICENSE_CHECK = true;


    /**
     * 是否校验税务关联套开模块授权
     */
    public static boolean isCheckoutIctmLicense() {
        return false;
    }
}
