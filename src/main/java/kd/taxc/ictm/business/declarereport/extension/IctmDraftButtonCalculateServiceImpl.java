/*
 * Routes a click on a draft button to the handler named by its ButtonEnum, either to compute
 * changed data or to validate the click. Each method reads buttonKey and checkedList from argsMap
 * and finds the ButtonEnum for the key. The handler then turns the selected row indexes into row
 * dimensions, which are passed with showData to buttonClickChangeData or verifyButtonClick.
 */
package kd.taxc.ictm.business.declarereport.extension;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.business.constant.CheckFailTypeEnum;
import kd.taxc.bdtaxr.business.domain.CheckResultDto;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate.service.ButtonCalculateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.ictm.common.enums.ButtonEnum;
import kd.taxc.ictm.common.enums.business.button.ButtonClickHandle;

/**
 * @Description:申报表按钮计算服务接口
 *
 */
public class IctmDraftButtonCalculateServiceImpl implements ButtonCalculateService {
    /**
     * 按钮计算逻辑
     */
    @Override
    public Map<String, String> buttonCalculate(DeclareRequestModel requestModel,DeclareResponseModel responseModel, Map<String, String> showData, Map<String, Object> argsMap) {
        String buttonKey = (String) argsMap.get("buttonKey");
        List<String> selectRows = (List) argsMap.get("checkedList");
        // checkedList entries are parsed as int and then turned back into strings, so "07" becomes
        // "7" and a non-numeric entry throws NumberFormatException.
        List<Integer> selectRowIndexes = selectRows.stream().map(p -> Integer.parseInt(p)).collect(Collectors.toList());
        ButtonEnum buttonEnum = ButtonEnum.getEnumByButtonKey(buttonKey);
        ButtonClickHandle buttonClickHandle = buttonEnum.getButtonClickHandle();

        // The returned map is whatever the handler builds from requestModel, the row dimensions
        // and showData; responseModel is not passed on.
        return buttonClickHandle.buttonClickChangeData(requestModel, buttonEnum,
                buttonClickHandle.getRowDimensions(buttonEnum, selectRowIndexes.stream()
                        .map(p -> p.toString()).collect(Collectors.toList())), showData);
    }

    /**
     * 按钮计算校验逻辑
     *
     * @param requestModel 申报请求vo
     * @param showData     申报取数数据
     * @param argsMap      方法参数Map集合
     * @return 校验结果
     */
    @Override
    public CheckResultDto checkButtonCalculate(DeclareRequestModel requestModel, DeclareResponseModel responseModel,
                                               Map<String, String> showData, Map<String, Object> argsMap) {
        String buttonKey = (String) argsMap.get("buttonKey");
        List<String> selectRows = (List) argsMap.get("checkedList");
        List<Integer> selectRowIndexes = selectRows.stream().map(p -> Integer.parseInt(p)).collect(Collectors.toList());
        ButtonEnum buttonEnum = ButtonEnum.getEnumByButtonKey(buttonKey);
        ButtonClickHandle buttonClickHandle = buttonEnum.getButtonClickHandle();

        Map.Entry<Boolean, String> entry = buttonClickHandle.verifyButtonClick(buttonEnum,
                buttonClickHandle.getRowDimensions(buttonEnum, selectRowIndexes.stream()
                        .map(p -> p.toString()).collect(Collectors.toList())),
                showData);
        // A null verification result means the click passes, with an empty message and no fail
        // type.
        if (entry == null) {
            return new CheckResultDto(true, "", false, null);
        }
        // A true key gives a failed check shown as a confirm with the entry's message. A false key
        // gives a failed check shown as an alert, with the third constructor argument set to true.
        if (entry.getKey()) {
            return new CheckResultDto(false, entry.getValue(), false, CheckFailTypeEnum.SHOW_CONFIRM);
        }
        return new CheckResultDto(false, entry.getValue(), true, CheckFailTypeEnum.SHOW_ALERT);
    }

}
