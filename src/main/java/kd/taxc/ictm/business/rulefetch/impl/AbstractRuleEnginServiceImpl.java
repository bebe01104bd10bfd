/*
 * Fetches rule amounts for a rule engine call. Matching access configs are expanded into detail
 * items, which are submitted to the thread pool as an AccessRuleAmountTask built with this
 * service. The collected details then go to the subclass's handleBuildRuleFetchMainDto, which
 * builds the result. setRuleAccessDetailBizData gives each detail its period and the business rows
 * read from its data source, taking the period from extend parameters when they are present. Rows
 * come back as maps keyed by field number, filled from columns named "k_" plus the field id.
 */
package kd.taxc.ictm.business.rulefetch.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.customsource.CustomSourceFactory;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.threadpools.ThreadPoolsService;
import kd.taxc.ictm.business.rulefetch.AccessRuleAmountTask;
import kd.taxc.ictm.business.rulefetch.RuleEngineService;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;
import kd.taxc.ictm.common.enums.EntryNameEnum;
import kd.taxc.ictm.common.util.DateUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 抽象规则单据取数
 */
public abstract class AbstractRuleEnginServiceImpl implements RuleEngineService {

    /**
     * A single logger is shared by all subclasses; messages carry the concrete class name.
     */
    private static Log log = LogFactory.getLog(AbstractRuleEnginServiceImpl.class);

    /**
     * The method blocks on each future in submission order; only non-empty List results are
     * merged, and any other result is ignored.
     */
    @Override
    public RuleFetchMainDto businessHandler(RuleEngineParamDto ruleEngineParamDto, DefaultRuleAccessConfigServiceImpl ruleAccessConfigService) {

        List<DynamicObject> accessConfigs = ruleAccessConfigService.queryMatchAccessConfig(ruleEngineParamDto);

        // Each matching config can yield several details, and these are flattened into one list.
        List<RuleAccessDetailDto> ruleAccessDetails = accessConfigs.stream().flatMap(p -> ruleAccessConfigService.getRuleAccessDetails(ruleEngineParamDto, p).stream()).collect(Collectors.toList());
        //多线程获取取数结果
        AccessRuleAmountTask task = new AccessRuleAmountTask(this, ruleEngineParamDto, ruleAccessDetails);
        // The task can produce several futures, and their results are merged in the loop below.
        List<Future<Object>> submitReturnFuture = ThreadPoolsService.getInstance().submitReturnFuture(task);
        List<RuleAccessDetailDto> ruleAccessDetailList = new ArrayList<>(ruleAccessDetails.size());
        // The first failing future ends the fetch with an error, so no result is built from
        // partial details.
        try {
            for (Future<Object> future : submitReturnFuture) {
                Object object = future.get();
                if (object instanceof List && ObjectUtils.isNotEmpty(object)) {
                    ruleAccessDetailList.addAll(((List<RuleAccessDetailDto>) object));
                }
            }
        } catch (Exception e) {
            log.error("{}获取取数结果异常:{}", this.getClass().getName(), e.getMessage());
            // The interrupt flag is restored before the failure becomes a KDBizException carrying
            // the cause's message.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new KDBizException(String.format(ResManager.loadKDString("获取取数结果异常：%s", "AbstractRuleEnginServiceImpl_0", "taxc-ictm"), e.getMessage()));
        }
        return handleBuildRuleFetchMainDto(ruleEngineParamDto, ruleAccessDetailList, ruleAccessConfigService);
    }


    /**
     * Sets the period on each detail and loads its business rows, then returns the same list
     * modified in place. The extend params skssqq and skssqz override the period only when both
     * are present, and they must hold Date values.
     */
    public List<RuleAccessDetailDto> setRuleAccessDetailBizData(RuleEngineParamDto ruleEngineParamDto, List<RuleAccessDetailDto> ruleAccessDetails) {
        Date startDate, endDate;
        if (ruleEngineParamDto.getExtendParams().containsKey("skssqq") && ruleEngineParamDto.getExtendParams().containsKey("skssqz")) {
            startDate = (Date) ruleEngineParamDto.getExtendParams().get("skssqq");
            endDate = (Date) ruleEngineParamDto.getExtendParams().get("skssqz");
        } else {
            startDate = ruleEngineParamDto.getSkssqq();
            endDate = ruleEngineParamDto.getSkssqz();
        }
        // The query takes the period as yyyy-MM-dd strings.
        String startDateStr = DateUtils.format(startDate, "yyyy-MM-dd");
        String endDateStr = DateUtils.format(endDate, "yyyy-MM-dd");
        // 扩展参数is_from_gbbg为Y时，部分实体改用初始期间取数
        boolean isFromGbbg = "Y".equalsIgnoreCase((String) ruleEngineParamDto.getExtendParams().getOrDefault(IctmEntityConstant.IS_FROM_GBBG, ""));
        for (RuleAccessDetailDto ruleAccessDetail : ruleAccessDetails) {
            ruleAccessDetail.setStartDate(startDate);
            ruleAccessDetail.setEndDate(endDate);
            Map<Long, String> selectFields = getDatasourceSelectFields(ruleAccessDetail);
            // With no select fields nothing is queried, and the detail gets an empty list rather
            // than null.
            if (selectFields.isEmpty()) {
                ruleAccessDetail.setBizDataList(new ArrayList<>(0));
                continue;
            }
            String queryStartDateStr = startDateStr;
            String queryEndDateStr = endDateStr;
            // Only these two entities switch to initstartdate and initenddate, each falling back
            // to the normal period string when absent; the detail's own start and end dates keep
            // the normal period.
            if (isFromGbbg && Arrays.asList("ictm_other_transdetail", "ictm_related_financing").contains(ruleAccessDetail.getAmountFieldEntity())) {
                queryStartDateStr = (String) ruleEngineParamDto.getExtendParams().getOrDefault("initstartdate", startDateStr);
                queryEndDateStr = (String) ruleEngineParamDto.getExtendParams().getOrDefault("initenddate", endDateStr);
            }
            // The query is scoped by tax org, period strings, data source, selected field ids, and
            // the detail's condition and advanced configuration JSON.
            DataSet dataSet = CustomSourceFactory.getInstance().queryBizDataRetDoc(ruleEngineParamDto.getTaxOrgId(),
                    queryStartDateStr, queryEndDateStr,
                    ruleAccessDetail.getDataSource(),
                    selectFields.keySet().stream().collect(Collectors.toList()),
                    ruleAccessDetail.getConditionJson(),
                    ruleAccessDetail.getAdvancedConfJson());
            List<Map<String, Object>> bizDataList = handleDataSetToList(dataSet, selectFields);
            // The data set is closed after conversion, because the converter reads only its own
            // copy.
            if (dataSet != null) {
                dataSet.close();
            }
            ruleAccessDetail.setBizDataList(bizDataList);
        }
        return ruleAccessDetails;
    }

    /**
     * 查询字段
     */
    protected Map<Long, String> getDatasourceSelectFields(RuleAccessDetailDto ruleAccessDetail) {
        // By default only the amount field is selected, keyed by its id, with the field number as
        // the key used in the row maps.
        Map<Long, String> selectFields = new HashMap<>(1);
        selectFields.put(ruleAccessDetail.getAmountField(), ruleAccessDetail.getAmountFieldNum());
        return selectFields;
    }

    /**
     * 明细实体查询字段：EntryNameEnum 中的明细实体取其转换所需字段及金额字段（键相同时金额字段覆盖），
     * 其他实体只取金额字段
     */
    protected Map<Long, String> getEntryNameSelectFields(RuleAccessDetailDto ruleAccessDetail) {
        EntryNameEnum entryNameEnum = EntryNameEnum.getEnumByEntryName(ruleAccessDetail.getEntityName(), ruleAccessDetail.getDataSource());
        Map<Long, String> result = new HashMap<>(entryNameEnum == null ? 1 : entryNameEnum.getSelectFields().size() + 1);
        if (entryNameEnum != null) {
            result.putAll(entryNameEnum.getSelectFields());
        }
        result.put(ruleAccessDetail.getAmountField(), ruleAccessDetail.getAmountFieldNum());
        return result;
    }

    /**
     * 处理DataSet
     */
    protected List<Map<String, Object>> handleDataSetToList(DataSet dataSet, Map<Long, String> fields) {
        // A null or empty data set gives an empty, mutable list.
        List<Map<String, Object>> result = new ArrayList<>();
        if (dataSet == null || dataSet.isEmpty()) {
            return result;
        }
        // Rows are read from a copy that try-with-resources closes; the original stays open for
        // the caller to close.
        try (DataSet data = dataSet.copy()) {
            data.forEach(row -> {
                Map<String, Object> mapData = new HashMap<>(fields.size());
                for (Map.Entry<Long, String> entry : fields.entrySet()) {
                    // For a field id 1001 named "amount", the value is read from column "k_1001"
                    // and stored under "amount".
                    mapData.put(entry.getValue(), row.get("k_" + entry.getKey()));
                }
                result.add(mapData);
            });
        }
        return result;
    }


    /**
     * 不同数据源单据处理生成最终实体
     *
     * @param ruleEngineParamDto      节点实例化信息
     * @param ruleAccessDetails       规则接入明细
     * @param ruleAccessConfigService 接入配置服务
     * @return 最终实体
     */
    protected abstract RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto ruleEngineParamDto, List<RuleAccessDetailDto> ruleAccessDetails, DefaultRuleAccessConfigServiceImpl ruleAccessConfigService);

}
