// Stand-in for the tax base module's result of a declaration check (plain holder).
package kd.taxc.bdtaxr.business.domain;

import kd.taxc.bdtaxr.business.constant.CheckFailTypeEnum;

public class CheckResultDto {
    private boolean pass;
    private String message;
    private boolean interrupt;
    private CheckFailTypeEnum failType;

    public CheckResultDto() {
    }

    public CheckResultDto(boolean pass, String message, boolean interrupt, CheckFailTypeEnum failType) {
        this.pass = pass;
        this.message = message;
        this.interrupt = interrupt;
        this.failType = failType;
    }

    public boolean isPass() {
        return pass;
    }

    public String getMessage() {
        return message;
    }

    /** True when the failed check stops the action outright. */
    public boolean isInterrupt() {
        return interrupt;
    }

    public CheckFailTypeEnum getFailType() {
        return failType;
    }

    @Override
    public String toString() {
        return "CheckResultDto{pass=" + pass + ", message=" + message + ", interrupt=" + interrupt + ", failType=" + failType + "}";
    }
}
