// Stand-in for the tax base module's extension point that adjusts a declaration template to the current data.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

public interface DeclareReportTemplateService {

    TemplateVo parseTemplateByCurrentData(TemplateVo template, DeclareRequestModel requestModel, DeclareResponseModel responseModel,
                                          Map<String, EntityField> entityField, Map<String, String> showData);
}
