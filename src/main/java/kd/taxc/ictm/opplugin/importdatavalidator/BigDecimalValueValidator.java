/*
 * Checks one decimal field of an import row against a fixed value through a
 * BigDecimalValueConditionEnum. A mismatch ends the chain with tipMessage, and a match passes the
 * row on. The settings are fixed in the constructor, so one instance can check any number of rows.
 */
package kd.taxc.ictm.opplugin.importdatavalidator;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.ictm.common.dto.ValidatorResultDto;
import kd.taxc.ictm.common.enums.BigDecimalValueConditionEnum;

/**
 * @description：数值字段校验，字段值（为空时按0）不满足比较条件时返回提示信息
 */
public class BigDecimalValueValidator extends AbstractImportDataValidator {

    private String field;
    private BigDecimal compareValue;
    private BigDecimalValueConditionEnum condition;
    private String tipMessage;

    /**
     * @param field        字段标识
     * @param compareValue 比较基准值
     * @param condition    比较条件
     * @param tipMessage   不满足条件时的提示信息
     */
    public BigDecimalValueValidator(String field, BigDecimal compareValue, BigDecimalValueConditionEnum condition, String tipMessage) {
        this.field = field;
        this.compareValue = compareValue;
        this.condition = condition;
        this.tipMessage = tipMessage;
    }

    @Override
    public ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams) {
        BigDecimal value = data.getBigDecimal(field);
        // A missing value is compared as BigDecimal.ZERO, so an empty field is judged the same way
        // as an entered 0.
        if (!condition.isMatch(value == null ? BigDecimal.ZERO : value, compareValue)) {
            return new ValidatorResultDto(false, tipMessage);
        }
        return doNextValidate(data, extendParams);
    }
}
