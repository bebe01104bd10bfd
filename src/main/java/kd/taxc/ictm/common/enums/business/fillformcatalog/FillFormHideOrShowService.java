/*
 * Defines what a fill form does when it is hidden and shown, plus a shared helper that keeps the
 * values a form had before it was hidden. The cache is one JSON string in hiddenSheetData under
 * DECLARE_FILL_FORM_VALUE_CACHE, mapping each form number to a map from cell key to value. Each
 * call to putOriginalValueCache merges new forms into that string.
 */
package kd.taxc.ictm.common.enums.business.fillformcatalog;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.ictm.common.constant.CommonConstant;
import kd.taxc.ictm.common.dto.IctmDeclareDynamicRowCalculateServiceResultDto;

public interface FillFormHideOrShowService {

    /**
     * 隐藏表单时要做的处理，如填充变更单元格的值、删除动态行等
     * @param hiddenSheetData 服务端缓存的隐藏表单数据
     */
    void hideForm(IctmDeclareDynamicRowCalculateServiceResultDto result, Map<String, String> hiddenSheetData, Map<String, String> showData, String formNumber);

    /**
     * 展示表单
     * @param hiddenSheetData 服务端缓存的隐藏表单数据
     */
    void showForm(IctmDeclareDynamicRowCalculateServiceResultDto result, Map<String, String> hiddenSheetData, DeclareRequestModel requestModel, String formNumber);

    /**
     * 将填报表单隐藏之前的原始值写入缓存
     * @param fillFormValue 表单编码到单元格原始值的映射
     */
    default void putOriginalValueCache(Map<String, Map<String, String>> fillFormValue, Map<String, String> hiddenSheetData){
        // 将原有数据加入缓存
        if(hiddenSheetData.get(CommonConstant.DECLARE_FILL_FORM_VALUE_CACHE) == null){
            // The first write stores the given map as it is.
            hiddenSheetData.put(CommonConstant.DECLARE_FILL_FORM_VALUE_CACHE, SerializationUtils.toJsonString(fillFormValue));
        }else{
            // The merge works per form, so a form already cached is replaced whole, not cell by
            // cell; for example, cache {F1:{a:1}} merged with {F1:{b:2}} gives {F1:{b:2}}.
            Map<String, Map<String, String>> fillFormValueCache = SerializationUtils.fromJsonString(hiddenSheetData.get(CommonConstant.DECLARE_FILL_FORM_VALUE_CACHE), Map.class);
            fillFormValueCache.putAll(fillFormValue);
            hiddenSheetData.put(CommonConstant.DECLARE_FILL_FORM_VALUE_CACHE, SerializationUtils.toJsonString(fillFormValueCache));
        }
    }
}
