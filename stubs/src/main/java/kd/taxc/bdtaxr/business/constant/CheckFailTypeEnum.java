// Stand-in for the tax base module's kinds of a failed declaration check.
package kd.taxc.bdtaxr.business.constant;

public enum CheckFailTypeEnum {
    /** The user is asked and may go on. */
    SHOW_CONFIRM,
    /** The user is told and the action stops. */
    SHOW_ALERT
}
