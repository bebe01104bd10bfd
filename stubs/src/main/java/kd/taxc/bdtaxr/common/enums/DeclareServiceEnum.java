// Stand-in for the tax base module's declaration services called by name. GET_BASE_TEMPLATE reads tpo_template rows:
// templatetype, optional model and org (0 = any), optional startdate/enddate (validity), content (JSON list of sheets)
// and dynamicrow (JSON map of dynamic-row id to rows of cells).
package kd.taxc.bdtaxr.common.enums;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.bdtaxr.common.helper.StoreRows;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

public enum DeclareServiceEnum {
    /** Arguments: model id, template type, org id (text), period start, period end; gives a TemplateVo or null. */
    GET_BASE_TEMPLATE;

    public static final String TEMPLATE_ENTITY = "tpo_template";

    public static Object getMethod(DeclareServiceEnum service, Object... args) {
        switch (service) {
            case GET_BASE_TEMPLATE:
                return baseTemplate((Long) args[0], (String) args[1], (String) args[2], (Date) args[3], (Date) args[4]);
            default:
                throw new IllegalArgumentException(String.valueOf(service));
        }
    }

    /** The first template of the type (and model, org) valid on some day of the period. */
    private static TemplateVo baseTemplate(Long modelId, String templateType, String orgId, Date start, Date end) {
        for (DynamicObject row : Store.rows(TEMPLATE_ENTITY)) {
            long model = StoreRows.id(row, "model");
            long org = StoreRows.id(row, "org");
            Date from = row.getDate("startdate");
            Date to = row.getDate("enddate");
            if (StoreRows.text(row, "templatetype").equals(templateType)
                    && (modelId == null || model == 0L || model == modelId)
                    && (org == 0L || String.valueOf(org).equals(orgId))
                    && (from == null || end == null || !from.after(end))
                    && (to == null || start == null || !to.before(start))) {
                TemplateVo vo = new TemplateVo();
                vo.setTemplateId(StoreRows.id(row, "id"));
                String content = row.getString("content");
                String dynamicRow = row.getString("dynamicrow");
                vo.setTemplate(content == null || content.isEmpty() ? null : JSON.parseArray(content, Sheet.class));
                vo.setDynamicRow(dynamicRow == null || dynamicRow.isEmpty() ? null
                        : JSON.parseObject(dynamicRow, new TypeReference<Map<String, List<List<Cell>>>>() {
                        }));
                return vo;
            }
        }
        return null;
    }
}
