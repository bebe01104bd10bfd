// Stand-in for the tax base module's org functions (org views) by number.
package kd.taxc.bdtaxr.common.enums;

public enum OrgFuncEnum {
    /** The tax org view (bos_org_structure rows with view "40"). */
    TAX("40");

    private final String number;

    OrgFuncEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
