/*
 * Supplies the working-paper draft's declaration report hooks. The template id and report id hooks
 * return null. getBillNumber builds the bill number by joining parts with hyphens: the fixed RPTF
 * and WP parts, the tax organization's org number, and the year of startDate.
 */
package kd.taxc.ictm.business.declarereport.extension;

import java.util.Date;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service.DeclareReportService;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.util.DateUtils;

/**
 * @desc: 申报表底稿服务接口实现
 */
public class IctmDeclareDraftServiceImpl implements DeclareReportService {
    /**
     * 获取申报表模板主键
     *
     * @return 固定返回null
     */
    @Override
    public Long getModleId() {
        return null;
    }

    /**
     * 获取申报表编码：RPTF-WP-组织编码-申报年度
     *
     * @param startDate 申报开始时间
     * @param endDate   申报结束时间
     * @param orgId     组织ID
     * @return 编码
     */
    @Override
    public String getBillNumber(Date startDate, Date endDate, String orgId, Map<String, String> businessParams) {
        StringJoiner joiner = new StringJoiner("-");
        joiner.add("RPTF").add("WP");
        // orgId must be a numeric string, because Long.parseLong throws NumberFormatException
        // otherwise. When no tax organization is found, the org part becomes "0".
        DynamicObject org = IctmTaxOrgCommonBusiness.queryTaxcOrgByOrgId(Long.parseLong(orgId), null);
        if (org != null) {
            joiner.add(org.getDynamicObject("org").getString("number"));
        } else {
            joiner.add("0");
        }
        // Only the year of startDate is used, and endDate and businessParams don't affect the
        // number. So org number 1001 with a start date in year Y gives RPTF-WP-1001-Y.
        joiner.add(String.valueOf(DateUtils.getYear(startDate)));
        return joiner.toString();
    }

    /**
     * 获取申报表主键
     *
     * @param params 参数
     * @return 固定返回null
     */
    @Override
    public Long getSbbId(Map<String, String> params) {
        return null;
    }
}
