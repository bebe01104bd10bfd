/*
 * Finds the access configurations that apply to one tax org and expands each of them into
 * access-detail DTOs. The org's own self-use configs load first. Shared configs are reached
 * through sharing plans that both match the plan condition and list the org, by way of each plan's
 * rule entries. Results are merged by id with self-use configs first, so on an id clash the
 * self-use config wins and load order is kept. Subclasses supply the entity names and can override
 * where the biz name comes from and which shared configs are kept.
 */
package kd.taxc.ictm.business.rulefetch.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

/**
 * 默认接入配置服务：查询适用于取数组织的接入配置（本组织自用配置 + 共享方案分配给本组织的共享配置），并展开为接入明细
 */
public class DefaultRuleAccessConfigServiceImpl {

    /**
     * 自定义数据源实体
     */
    protected static final String CUSTOM_DATASOURCE_ENTITY = "tctb_custom_datasource";

    /**
     * 接入配置实体编码
     */
    protected String accessConfigEntityName;

    /**
     * 共享方案实体编码
     */
    protected String sharingPlanEntityName;

    /**
     * 接入配置中取数项目id的字段路径
     */
    protected String accessConfigProjectId = "project.id";

    /**
     * 规则类型：自用
     */
    protected String ruleTypeSelfValue = "1";

    /**
     * 规则类型：共享
     */
    protected String ruleTypeSharingValue = "2";

    public DefaultRuleAccessConfigServiceImpl(String accessConfigEntityName, String sharingPlanEntityName) {
        this.accessConfigEntityName = accessConfigEntityName;
        this.sharingPlanEntityName = sharingPlanEntityName;
    }

    /**
     * 查询匹配的接入配置：满足接入条件、已启用，且为取数组织的自用配置，或为包含取数组织的共享方案中满足共享方案条件的共享配置
     */
    public List<DynamicObject> queryMatchAccessConfig(RuleEngineParamDto param) {
        // Self-use filter: enabled, rule type self, owned by the fetch org; the caller's access
        // condition is added inside loadAccessConfigs.
        QFilter privateFilter = new QFilter("enable", "=", "1").and("ruletype", "=", ruleTypeSelfValue).and("org.id", "=", param.getTaxOrgId());
        List<DynamicObject> privateAccessConfigs = loadAccessConfigs(param.getAccessWhereFilter(), privateFilter);

        // 包含取数组织且含有满足条件的规则的共享方案
        Set<Long> orgSchemeIds = queryIds(sharingPlanEntityName, new QFilter("orgentity.org.id", "=", param.getTaxOrgId()));
        List<Long> sharingRuleIds = new ArrayList<>(16);
        // A null plan condition matches every plan. Each matching plan that also lists the org is
        // loaded in full so its rule entries can be read.
        for (Long schemeId : queryIds(sharingPlanEntityName, param.getSharingPlanWhereFilter())) {
            if (!orgSchemeIds.contains(schemeId)) {
                continue;
            }
            DynamicObject scheme = BusinessDataServiceHelper.loadSingle(schemeId, sharingPlanEntityName);
            // A rule reference may be a loaded object or a raw id; an empty reference adds 0 to
            // the list, and the same rule can be added more than once.
            scheme.getDynamicObjectCollection("ruleentity").forEach(row -> sharingRuleIds.add(refId(row.get("rule"))));
        }
        // The query is skipped when no rule ids were collected, so an empty "in" list is never
        // sent.
        List<DynamicObject> publicAccessConfigs = sharingRuleIds.isEmpty() ? new ArrayList<>(0) : loadAccessConfigs(param.getAccessWhereFilter(),
                new QFilter("enable", "=", "1").and("ruletype", "=", ruleTypeSharingValue).and("id", "in", sharingRuleIds));

        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        // Self-use configs go in with put and shared ones with putIfAbsent, so a shared config
        // with a self-use id never replaces it. The LinkedHashMap keeps self-use configs ahead of
        // shared ones.
        privateAccessConfigs.forEach(p -> result.put(p.getLong("id"), p));
        handlePublicAccessConfig(privateAccessConfigs, publicAccessConfigs, param).forEach(p -> result.putIfAbsent(p.getLong("id"), p));
        // A fresh list is returned, so callers can change it without touching the map.
        return new ArrayList<>(result.values());
    }

    /**
     * 接入配置展开为接入明细：每行数据源分录一条，带数据源、金额字段、取数方式/方向、是否取绝对值、过滤条件及高级配置
     */
    public List<RuleAccessDetailDto> getRuleAccessDetails(RuleEngineParamDto param, DynamicObject accessConfig) {
        List<RuleAccessDetailDto> result = new ArrayList<>(4);
        // Each data-source entry yields at most one DTO. Entries whose table reference is empty,
        // or whose data source does not load, are skipped, so the result can be shorter than the
        // entry list or empty.
        for (DynamicObject entry : accessConfig.getDynamicObjectCollection("entryentity")) {
            Long dataSourceId = refId(entry.get("table"));
            // An id of 0 skips the load completely.
            DynamicObject dataSource = dataSourceId == 0L ? null : BusinessDataServiceHelper.loadSingle(dataSourceId, CUSTOM_DATASOURCE_ENTITY);
            if (dataSource == null) {
                continue;
            }
            RuleAccessDetailDto ruleAccessDetail = new RuleAccessDetailDto();
            ruleAccessDetail.setAccessConfig(accessConfig);
            ruleAccessDetail.setAccessDetailId(entry.getLong("id"));
            ruleAccessDetail.setDataSource(dataSourceId);
            ruleAccessDetail.setEntityName(dataSource.getString("entityname"));
            // The amount field is stored as the id of a row in the data source's own field
            // entries; that row supplies the field name and the sub-entity name. If no row
            // matches, both stay unset.
            long amountField = entry.getLong("amountfield");
            ruleAccessDetail.setAmountField(amountField);
            dataSource.getDynamicObjectCollection("entryentity").stream().filter(p -> p.getLong("id") == amountField).findFirst().ifPresent(p -> {
                ruleAccessDetail.setAmountFieldNum(p.getString("fieldname"));
                ruleAccessDetail.setAmountFieldEntity(p.getString("fieldsubname"));
            });
            // By default the biz name comes from the entry; a subclass that returns false takes it
            // from the config header instead.
            ruleAccessDetail.setBizName(entryEntityIsContainBizName() ? entry.getString("bizname") : accessConfig.getString("bizname"));
            ruleAccessDetail.setFetchType(entry.getString("datatype"));
            ruleAccessDetail.setFetchDirection(entry.getString("fetchdirection"));
            ruleAccessDetail.setAbsolute(entry.getBoolean("absolute"));
            ruleAccessDetail.setFilterCondition(entry.getString("filtercondition"));
            ruleAccessDetail.setConditionJson(entry.getString("conditionjson"));
            ruleAccessDetail.setAdvancedConf(entry.getString("advancedconf"));
            ruleAccessDetail.setAdvancedConfJson(entry.getString("advancedconfjson"));
            result.add(ruleAccessDetail);
        }
        return result;
    }

    /**
     * 数据源分录是否包含业务名称字段，不包含时取接入配置的业务名称
     */
    protected Boolean entryEntityIsContainBizName() {
        return true;
    }

    /**
     * 处理公共（共享）配置，默认全部保留
     */
    protected List<DynamicObject> handlePublicAccessConfig(List<DynamicObject> privateAccessConfigList, List<DynamicObject> publicAccessConfigList, RuleEngineParamDto param) {
        // Hook that receives both lists and the parameters, so a subclass can drop or reorder
        // shared configs; whatever it returns is what gets merged.
        return publicAccessConfigList;
    }

    private List<DynamicObject> loadAccessConfigs(QFilter accessWhereFilter, QFilter filter) {
        List<DynamicObject> result = new ArrayList<>(16);
        // Ids are fetched first with the combined filter, then each config is loaded in full one
        // at a time. A null caller condition leaves the base filter as it is.
        for (Long id : queryIds(accessConfigEntityName, accessWhereFilter == null ? filter : filter.and(accessWhereFilter))) {
            result.add(BusinessDataServiceHelper.loadSingle(id, accessConfigEntityName));
        }
        return result;
    }

    private static Set<Long> queryIds(String entityName, QFilter filter) {
        // A null filter queries the whole entity.
        QFilter[] filters = filter == null ? new QFilter[0] : new QFilter[]{filter};
        // The LinkedHashSet keeps query order and drops repeated ids.
        return QueryServiceHelper.query(entityName, "id", filters).stream().map(p -> p.getLong("id"))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    /**
     * 基础资料字段值（对象或id）的id，为空时为0
     */
    private static Long refId(Object value) {
        // A loaded object with id 42 gives 42, an Integer 7 gives 7, and null or any other type
        // gives 0.
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
