// Stand-in for the tax base module's rule-fetch constants.
package kd.taxc.bdtaxr.common.constant;

public class RuleFetchConstant {
    /** Default tax-area group id written on fetch results (the base module's preset group). */
    public static final Long DEFALUT_TAXAREAGROUP = 1L;
}
