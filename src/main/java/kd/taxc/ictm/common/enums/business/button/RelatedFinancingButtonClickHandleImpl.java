/*
 * Handles a button on a related financing table: getRowDimensions builds row keys,
 * verifyButtonClick rejects the selection unless each row's rate and interest are positive, and
 * buttonClickChangeData fills in principal and year dates. Cells are addressed as row dimension,
 * "#", column code, so a data row dimension D and index 3 give row D#3 and its rate cell
 * D#3#glzjrt_ydll. buttonClickChangeData divides by the rate without checking it, so it depends on
 * verifyButtonClick having run first.
 */
package kd.taxc.ictm.common.enums.business.button;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.ictm.common.enums.ButtonEnum;
import kd.taxc.ictm.common.util.DateUtils;

import org.apache.commons.collections4.CollectionUtils;

public class RelatedFinancingButtonClickHandleImpl implements ButtonClickHandle {
    private String agreeInterestRateColDimension = "glzjrt_ydll";//约定利率
    private String transAmountColDimension = "glzjrt_jyjelx";//交易金额（利息）
    private String loanAmountColDimension = "glzjrt_jdjebj";//借贷金额（本金）
    private String yearStartDateColDimension = "glzjrt_startdate";//当年起始日期
    private String yearEndDateColDimension = "glzjrt_enddate";//当年截止日期

    @Override
    public List<String> getRowDimensions(ButtonEnum buttonEnum, List<String> rowIndexes) {
        // 行维度 = 数据行维度#行索引
        return rowIndexes.stream().map(p -> buttonEnum.getDataRowDimension() + "#" + p).collect(Collectors.toList());
    }

    @Override
    public Map.Entry<Boolean, String> verifyButtonClick(ButtonEnum buttonEnum, List<String> handleDataRowDimensions, Map<String, String> dataMap) {
        // A one-entry map is built only to hand back a Map.Entry; a FALSE key with a message means
        // the click is refused.
        Map<Boolean, String> result = new HashMap<>(1);

        if (CollectionUtils.isEmpty(handleDataRowDimensions)) {
            result.put(Boolean.FALSE, ResManager.loadKDString("请选择要执行的数据","RelatedFinancingButtonClickHandleImpl_0","taxc-ictm"));
            return result.entrySet().stream().findFirst().get();
        }

        List<String> agreeInterestRateNotPositiveRowIndexes = new ArrayList<>(8);
        List<String> transAmountNotPositiveRowIndexes = new ArrayList<>(8);

        for (String handleDataRowDimension : handleDataRowDimensions) {
            // A missing cell gives null to the BigDecimal constructor and throws, as does text
            // that is not a number; split("#")[1] takes the index part, so D#3 yields 3.
            if (new BigDecimal(dataMap.get(handleDataRowDimension + "#" + this.agreeInterestRateColDimension)).compareTo(BigDecimal.ZERO) <= 0) {
                agreeInterestRateNotPositiveRowIndexes.add(handleDataRowDimension.split("#")[1]);
            }
            if (new BigDecimal(dataMap.get(handleDataRowDimension + "#" + this.transAmountColDimension)).compareTo(BigDecimal.ZERO) <= 0) {
                transAmountNotPositiveRowIndexes.add(handleDataRowDimension.split("#")[1]);
            }
        }

        // Rate errors are reported before amount errors, and only one message is returned; rows 2
        // and 5 show as 第2、5行.
        if (agreeInterestRateNotPositiveRowIndexes.size() > 0) {
            result.put(Boolean.FALSE, String.format(ResManager.loadKDString("“第%1$s行”约定利率非正数，请修改。","RelatedFinancingButtonClickHandleImpl_1","taxc-ictm"), String.join("、", agreeInterestRateNotPositiveRowIndexes)));
            return result.entrySet().stream().findFirst().get();
        }

        if (transAmountNotPositiveRowIndexes.size() > 0) {
            result.put(Boolean.FALSE, String.format(ResManager.loadKDString("“第%1$s行”交易金额（利息）非正数，请修改。","RelatedFinancingButtonClickHandleImpl_2","taxc-ictm"), String.join("、", transAmountNotPositiveRowIndexes)));
            return result.entrySet().stream().findFirst().get();
        }

        // Null means every selected row passed both checks.
        return null;
    }

    @Override
    public Map<String, String> buttonClickChangeData(DeclareRequestModel requestModel, ButtonEnum buttonEnum, List<String> handleDataRowDimensions, Map<String, String> dataMap) {
        // Sized for the three cells written for each row.
        Map<String, String> result = new HashMap<>(handleDataRowDimensions.size() * 3);
        // Both dates come from the period start skssqq, so every row gets the first and last day
        // of that same year.
        Date startDate = DateUtils.stringToDate(requestModel.getSkssqq());
        String yearStartDateStr = DateUtils.format(DateUtils.getFirstDateOfYear(startDate));//当年起始日期str
        String yearEndDateStr = DateUtils.format(DateUtils.getLastDateOfYear(startDate));//当年截止日期str

        for (String handleDataRowDimension : handleDataRowDimensions) {
            String rowDimension = handleDataRowDimension + "#";
            // 借贷金额（本金）=交易金额（利息）/约定利率
            result.put(rowDimension + loanAmountColDimension, new BigDecimal(dataMap.get(rowDimension + transAmountColDimension))
                    .divide(new BigDecimal(dataMap.get(rowDimension + agreeInterestRateColDimension)), 18, RoundingMode.HALF_UP)
                    .toString());
            result.put(rowDimension + yearStartDateColDimension, yearStartDateStr);
            result.put(rowDimension + yearEndDateColDimension, yearEndDateStr);
        }

        return result;
    }
}
