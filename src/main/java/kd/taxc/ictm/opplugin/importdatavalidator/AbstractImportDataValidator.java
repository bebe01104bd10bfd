/*
 * Chains import-row validators. Each subclass checks one rule and either returns a failure or
 * calls doNextValidate. The first failure is therefore the result, and later validators do not
 * run. Builder links validators in the order they are added.
 */
package kd.taxc.ictm.opplugin.importdatavalidator;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.ictm.common.dto.ValidatorResultDto;

/**
 * @description：导入数据验证器（责任链），验证通过时交由下一个验证器继续验证
 */
public abstract class AbstractImportDataValidator {

    /**
     * 下一个验证器
     */
    private AbstractImportDataValidator nextValidator;

    /**
     * 验证数据
     *
     * @param data         导入数据
     * @param extendParams 扩展参数
     */
    public abstract ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams);

    /**
     * 交由下一个验证器验证，已是最后一个时返回验证通过
     */
    protected ValidatorResultDto doNextValidate(DynamicObject data, Map<String, Object> extendParams) {
        if (nextValidator == null) {
            // An empty message together with true marks success.
            return new ValidatorResultDto(true, "");
        }
        return nextValidator.doValidate(data, extendParams);
    }

    /**
     * 按添加顺序串联验证器，build返回第一个验证器
     */
    public static class Builder {

        private AbstractImportDataValidator head;

        private AbstractImportDataValidator tail;

        public Builder addValidator(AbstractImportDataValidator validator) {
            if (head == null) {
                head = validator;
            } else {
                // tail is never null here, because the first add sets head and tail together.
                tail.nextValidator = validator;
            }
            tail = validator;
            return this;
        }

        public AbstractImportDataValidator build() {
            // The result is null when nothing was added, so at least one validator must be added
            // before doValidate is called on it.
            return head;
        }
    }
}
