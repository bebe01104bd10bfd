// Stand-in for the tax base module's extension point for declaration-sheet button calculations.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate.service;

import java.util.Map;

import kd.taxc.bdtaxr.business.domain.CheckResultDto;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

public interface ButtonCalculateService {

    /** The changed cell values (cell key to value) after the button ran. */
    Map<String, String> buttonCalculate(DeclareRequestModel requestModel, DeclareResponseModel responseModel,
                                        Map<String, String> showData, Map<String, Object> argsMap);

    CheckResultDto checkButtonCalculate(DeclareRequestModel requestModel, DeclareResponseModel responseModel,
                                        Map<String, String> showData, Map<String, Object> argsMap);
}
