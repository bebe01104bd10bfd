/*
 * Ends the import chain with a localized "year is empty" message when the row has no year date.
 * Otherwise it hands the row to the next validator.
 */
package kd.taxc.ictm.opplugin.importdatavalidator;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.ictm.common.dto.ValidatorResultDto;

/**
 * @description：年度校验，年度必须填写
 */
public class YearValueValidator extends AbstractImportDataValidator {

    public static final String YEAR_SIGN = "year";

    @Override
    public ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams) {
        // Only presence is checked. Any date passes, whatever its month or day.
        if (data.getDate(YEAR_SIGN) == null) {
            return new ValidatorResultDto(false, ResManager.loadKDString("年度为空。", "YearValueValidator_0", "taxc-ictm", new Object[0]));
        }
        return doNextValidate(data, extendParams);
    }
}
