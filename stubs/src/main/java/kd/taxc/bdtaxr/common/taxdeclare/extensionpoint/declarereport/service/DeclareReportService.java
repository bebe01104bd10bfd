// Stand-in for the tax base module's extension point of a declaration report (model, bill number, declaration id).
package kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service;

import java.util.Date;
import java.util.Map;

public interface DeclareReportService {

    Long getModleId();

    String getBillNumber(Date startDate, Date endDate, String orgId, Map<String, String> businessParams);

    Long getSbbId(Map<String, String> params);
}
