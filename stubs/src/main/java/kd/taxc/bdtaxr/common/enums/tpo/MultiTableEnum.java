// Stand-in for the tax base module's policy-side declaration models (the project only names the type).
package kd.taxc.bdtaxr.common.enums.tpo;

public enum MultiTableEnum {
    ;
}
