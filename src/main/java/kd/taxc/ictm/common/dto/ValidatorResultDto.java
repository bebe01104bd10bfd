/*
 * Immutable result of validating imported data: a pass/fail flag and the message to show, both
 * fixed when the object is built.
 */
package kd.taxc.ictm.common.dto;

/**
 * 导入数据验证结果
 */
public class ValidatorResultDto {

    /** 是否验证通过 */
    private boolean success;

    /** 提示信息 */
    private String tipMessage;

    public ValidatorResultDto(boolean success, String tipMessage) {
        this.success = success;
        this.tipMessage = tipMessage;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getTipMessage() {
        return tipMessage;
    }
}
