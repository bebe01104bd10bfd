package kd.taxc.ictm.common.enums.business.button;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.ictm.common.enums.ButtonEnum;

/**
 * 申报表按钮点击处理
 */
public interface ButtonClickHandle {

    /**
     * 获取所选行的行维度
     *
     * @param rowIndexes 所选行索引
     * @return 行维度（数据行维度#行索引）
     */
    List<String> getRowDimensions(ButtonEnum buttonEnum, List<String> rowIndexes);

    /**
     * 按钮点击校验
     *
     * @return null表示校验通过；key为true时需确认，为false时提示错误；value为提示信息
     */
    Map.Entry<Boolean, String> verifyButtonClick(ButtonEnum buttonEnum, List<String> handleDataRowDimensions, Map<String, String> dataMap);

    /**
     * 按钮点击后变更的单元格数据
     *
     * @return 单元格标识到新值的映射
     */
    Map<String, String> buttonClickChangeData(DeclareRequestModel requestModel, ButtonEnum buttonEnum, List<String> handleDataRowDimensions, Map<String, String> dataMap);
}
