/*
 * Links each declaration-form button key to the handler that processes its click and to the
 * dynamic-row dimension whose rows it acts on. Each constant owns one handler instance, created
 * when the enum loads, and every click shares it.
 */
package kd.taxc.ictm.common.enums;

import java.util.Arrays;

import kd.taxc.ictm.common.enums.business.button.ButtonClickHandle;
import kd.taxc.ictm.common.enums.business.button.RelatedFinancingButtonClickHandleImpl;

/**
 * 申报表按钮：按钮标识、按钮处理类、按钮处理的数据行维度
 */
public enum ButtonEnum {
    /**
     * 关联资金融通：计算本金
     */
    RELATED_FINANCING_CALCULATE_PRINCIPAL("calcap", new RelatedFinancingButtonClickHandleImpl(), "glzjrt_dynrow");

    /**
     * 按钮标识
     */
    private String buttonKey;

    /**
     * 按钮处理类
     */
    private ButtonClickHandle buttonClickHandle;

    /**
     * 数据行维度（动态行维度）
     */
    private String dataRowDimension;

    ButtonEnum(String buttonKey, ButtonClickHandle buttonClickHandle, String dataRowDimension) {
        this.buttonKey = buttonKey;
        this.buttonClickHandle = buttonClickHandle;
        this.dataRowDimension = dataRowDimension;
    }

    public ButtonClickHandle getButtonClickHandle() {
        return buttonClickHandle;
    }

    public String getDataRowDimension() {
        return dataRowDimension;
    }

    /**
     * 根据按钮标识获取枚举，不存在时返回null
     */
    public static ButtonEnum getEnumByButtonKey(String buttonKey) {
        // Searches all constants in order. An unknown key or a null key gives null, so callers
        // must check the result before using its handler.
        return Arrays.stream(values()).filter(p -> p.buttonKey.equals(buttonKey)).findFirst().orElse(null);
    }
}
