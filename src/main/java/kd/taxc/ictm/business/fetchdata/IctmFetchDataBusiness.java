/*
 * Fetches rule-engine amounts for a declaration template and returns them as a map from report
 * item number to amount text. getFetchConfigParams resolves the template, maps report item numbers
 * to fetch project ids, builds one parameter set per row-dimension enum constant plus one for the
 * leftover projects, and runs each set per group org before merging. It then folds every result
 * into the first one, appends the external payment results, saves, and reads the amounts back.
 * getExternalPaymentSituationValue runs the external payment projects alone and saves them through
 * addCellData. Both save paths merge stored data first when the custom event is "regetdata".
 */
package kd.taxc.ictm.business.fetchdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.DeclareServiceEnum;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.ictm.business.orggroup.OrgGroupBusiness;
import kd.taxc.ictm.business.rulefetch.impl.DefaultRuleCalculateServiceImpl;
import kd.taxc.ictm.business.rulefetch.impl.IctmExternalPaymentSituationRuleEnginServiceImpl;
import kd.taxc.ictm.business.rulefetch.impl.IctmRuleAccessConfigServiceImpl;
import kd.taxc.ictm.business.rulefetch.impl.TotalRuleEnginServiceImpl;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.common.enums.AccessConfigRowDimensionEnum;
import kd.taxc.ictm.common.enums.ExternalPaymentSituationEnum;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.common.util.StringUtil;

/**
 * 填报增强取数
 *
 */
public class IctmFetchDataBusiness {
    /**
     * get config fetch params
     * @param declareRequestModel declare request model
     * @return params
     */
    public static Map<String, String> getFetchConfigParams(DeclareRequestModel declareRequestModel){

        // get template info
        TemplateVo templateVo = (TemplateVo) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_BASE_TEMPLATE,
                declareRequestModel.getModelId(), declareRequestModel.getTemplateType(),
                String.valueOf(declareRequestModel.getOrgId()),
                DateUtils.stringToDate(declareRequestModel.getSkssqq(),"yyyy-MM-dd"),
                DateUtils.stringToDate(declareRequestModel.getSkssqz(),"yyyy-MM-dd"));
        // With no template found, an empty map is returned before the request model is changed, so
        // its template id and base template stay unset.
        if(templateVo == null){
            return new HashMap<>(0);
        }

        // The template id must be stored on the request model first, because every
        // RuleEngineParamDto built below, including the external payment one, reads it back
        // through getTemplateId().
        declareRequestModel.setTemplateId(templateVo.getTemplateId());
        declareRequestModel.setBaseTemplate(templateVo.getTemplate());

        // get fetch project ids
        Map<String,Long> reportItemNumberFetchProjectIdMap = getReportItemNumberFetchProjectIdMap(templateVo.getTemplateId());

        // Holds one parameter set per AccessConfigRowDimensionEnum constant, followed by the
        // single total set added after the loop. The capacity is only an initial size.
        List<RuleEngineParamDto> ruleEngineParamDtoList = new ArrayList<>(14);

        // iterate rules
        Set<Long> usedFetchProjectIds = new HashSet<>(3);
        // A map key is matched by its text before the first '#'. For example, a key "X#2" is
        // grouped under the dimension whose getRowDimension() returns "X".
        for(AccessConfigRowDimensionEnum rowDimensionEnum : AccessConfigRowDimensionEnum.values()){
            List<Long> fetchProjectIds = new ArrayList<>(3);
            Map<String, String> reportItemAccessProjectMap = new HashMap<>(3);
            for(Map.Entry<String,Long> entry : reportItemNumberFetchProjectIdMap.entrySet()){
                if(entry.getKey().split("#")[0].equals(rowDimensionEnum.getRowDimension())){
                    fetchProjectIds.add(entry.getValue());
                    // This reverses the source map, giving project id text to report item number.
                    // If two report items share one project id, the later entry overwrites the
                    // earlier one.
                    reportItemAccessProjectMap.put(entry.getValue().toString(), entry.getKey());
                }
            }
            // Ids are recorded here so that the total pass below only picks up projects that no
            // row dimension claimed.
            usedFetchProjectIds.addAll(fetchProjectIds);

            // Both filters limit the access config and the sharing scheme to this dimension's
            // projects and to the dimension's configured month.
            QFilter accessWhereFilter = new QFilter("itemname.id","in",fetchProjectIds).and("month","=",rowDimensionEnum.getAccessConfigMonth());
            QFilter sharingSchemeWhereFilter = new QFilter("ruleentity.rule.itemname.id","in",fetchProjectIds).and("ruleentity.rule.month","=",rowDimensionEnum.getAccessConfigMonth());

            // extendParams
            Map<String, Object> extendParams = new HashMap<>(1);
            extendParams.put("reportItemAccessProjectMap", reportItemAccessProjectMap);
            // The period passed in extendParams is derived from the period start alone, since both
            // getStartDate and getEndDate receive skssqq. The DTO itself still carries the
            // declaration's own start and end dates.
            Date skssqq = DateUtils.stringToDate(declareRequestModel.getSkssqq(),"yyyy-MM-dd");
            extendParams.put("skssqq", rowDimensionEnum.getStartDate(skssqq));
            extendParams.put("skssqz", rowDimensionEnum.getEndDate(skssqq));

            RuleEngineParamDto ruleEngineParamDto = new RuleEngineParamDto(
                    declareRequestModel.getOrgId(),
                    skssqq,
                    DateUtils.stringToDate(declareRequestModel.getSkssqz(),"yyyy-MM-dd"),
                    declareRequestModel.getTemplateId(),
                    accessWhereFilter,
                    sharingSchemeWhereFilter,
                    extendParams);

            ruleEngineParamDtoList.add(ruleEngineParamDto);
        }


        // Total pass: it collects every project id not used by any row dimension.
        List<Long> fetchProjectIds = new ArrayList<>(10);
        // ruleConfig for total
        Map<String, String> reportItemAccessProjectMap = new HashMap<>(10);
        for(Map.Entry<String,Long> entry : reportItemNumberFetchProjectIdMap.entrySet()){
            if(!usedFetchProjectIds.contains(entry.getValue())){
                fetchProjectIds.add(entry.getValue());
                reportItemAccessProjectMap.put(entry.getValue().toString(), entry.getKey());
            }
        }
        // Unlike the per-dimension filters, these filters carry no month condition.
        QFilter accessWhereFilter = new QFilter("itemname.id","in",fetchProjectIds);
        QFilter sharingSchemeWhereFilter = new QFilter("ruleentity.rule.itemname.id","in",fetchProjectIds);
        // extendParams
        Map<String, Object> extendParams = new HashMap<>(1);
        extendParams.put("reportItemAccessProjectMap", reportItemAccessProjectMap);

        // This parameter set uses the declaration's own period and passes only the reverse map in
        // extendParams.
        RuleEngineParamDto ruleEngineParam = new RuleEngineParamDto(
                declareRequestModel.getOrgId(), DateUtils.stringToDate(declareRequestModel.getSkssqq(),"yyyy-MM-dd"), DateUtils.stringToDate(declareRequestModel.getSkssqz(),"yyyy-MM-dd"),
                declareRequestModel.getTemplateId(),
                accessWhereFilter,
                sharingSchemeWhereFilter,
                extendParams);
        ruleEngineParamDtoList.add(ruleEngineParam);


        List<RuleFetchMainDto> allData = new ArrayList<>(ruleEngineParamDtoList.size());
        // Fresh service instances are created for each parameter set, so no state carries over
        // between sets.
        for(RuleEngineParamDto ruleEngineParamDto : ruleEngineParamDtoList){
            // determines the calculation method
            // 默认实现类
            DefaultRuleCalculateServiceImpl defaultRuleCalculateService = new DefaultRuleCalculateServiceImpl();

            TotalRuleEnginServiceImpl totalRuleEnginService = new TotalRuleEnginServiceImpl();

            IctmRuleAccessConfigServiceImpl ruleAccessConfigService = new IctmRuleAccessConfigServiceImpl(IctmEntityConstant.ICTM_DECLARE_RULE_CONFIG, IctmEntityConstant.ICTM_SHARING_SCHEME);


            // Each parameter set is expanded into per-org parameter sets and calculated with the
            // total rule engine only. The per-org result lists are then flattened into one list.
            List<RuleFetchMainDto> groupOrgResults = OrgGroupBusiness.getRuleEngineParamDtoByGroupOrgId(ruleEngineParamDto).stream().flatMap(r ->
                    defaultRuleCalculateService.calculateRuleAccess(r, Stream.of(totalRuleEnginService).collect(Collectors.toList()), ruleAccessConfigService).stream()
            ).collect(Collectors.toList());

            // merge the results of the group orgs
            List<RuleFetchMainDto> mergedRuleFetchMainDtos = OrgGroupBusiness.mergeRuleFetchMainDtos(ruleEngineParamDto, groupOrgResults);


            // The merged results of every parameter set are appended here in order, with the row
            // dimensions first and the total pass last.
            allData.addAll(mergedRuleFetchMainDtos);
        }


        // merge
        RuleFetchMainDto saveData = allData.get(0);
        // The first result acts as the carrier. The cell summaries of all other results are
        // appended to its list, so only its header data reaches the save. If allData is empty,
        // get(0) throws IndexOutOfBoundsException.
        for(int i=1; i< allData.size(); i++){
            saveData.getRuleFetchCellSummaryList().addAll(allData.get(i).getRuleFetchCellSummaryList());
        }
        // The custom event is copied onto the carrier so that callRuleFetchService can detect
        // "regetdata".
        saveData.setCustomEvent(declareRequestModel.getCustomEvent());


        // The external payment cells are added to the same carrier, so that one save covers both
        // sets.
        List<RuleFetchMainDto> externalPaymentSituationRuleFetchMainDtos = getExternalPaymentSituationRuleFetchMainDtos(declareRequestModel);
        externalPaymentSituationRuleFetchMainDtos.forEach(ruleFetchMainDto -> saveData.getRuleFetchCellSummaryList().addAll(ruleFetchMainDto.getRuleFetchCellSummaryList()));



        // 用于获取value
        Map<String, String> businessMap = new HashMap<>(16);
        // A zero from the save is treated as nothing saved, and an empty map is returned.
        if(0L == callRuleFetchService(saveData)){
            return businessMap;
        }
        // the result
        saveData.getRuleFetchCellSummaryList().forEach(cell->{
            // Cells without a report item are skipped. A report item that appears twice keeps the
            // amount of the later cell, and a null amount becomes the text "null".
            if(StringUtils.isNotEmpty(cell.getReportItem())){
                businessMap.put(cell.getReportItem(), String.valueOf(cell.getLastAmount()));
            }
        });


        return businessMap;
    }


    /**
     * 对外支付情况取数
     */
    public static Map<String, String> getExternalPaymentSituationValue(DeclareRequestModel declareRequestModel){
        // 生成RuleFetchMainDto
        List<RuleFetchMainDto> ruleFetchMains = getExternalPaymentSituationRuleFetchMainDtos(declareRequestModel);

        // merge
        RuleFetchMainDto saveData = ruleFetchMains.get(0);
        // Like the main path, the results are merged into the first DTO. An empty list makes
        // get(0) throw.
        for(int i=1; i< ruleFetchMains.size(); i++){
            saveData.getRuleFetchCellSummaryList().addAll(ruleFetchMains.get(i).getRuleFetchCellSummaryList());
        }

        // 用于获取value
        Map<String, String> businessMap = new HashMap<>(16);
        // The custom event is set before saving so that the "regetdata" merge can take place.
        saveData.setCustomEvent(declareRequestModel.getCustomEvent());
        // This path saves through addCellData instead of saveFetchResult. A zero return again
        // gives an empty map.
        if(0L == callRuleFetchAddDataService(saveData)){
            return businessMap;
        }

        // the result
        saveData.getRuleFetchCellSummaryList().forEach(cell -> {
            // The same extraction as the main path applies: empty report items are skipped, and a
            // repeated item keeps the last amount.
            if (StringUtils.isNotEmpty(cell.getReportItem())) {
                businessMap.put(cell.getReportItem(), String.valueOf(cell.getLastAmount()));
            }
        });


        return businessMap;
    }

    /**
     * Builds one parameter set over the access project ids of every ExternalPaymentSituationEnum
     * constant, with no month filter and empty extend params. It runs that set per group org with
     * the external payment rule engine and merges the results. The template id is read from the
     * request model, so the caller must have set it.
     */
    private static List<RuleFetchMainDto> getExternalPaymentSituationRuleFetchMainDtos(DeclareRequestModel declareRequestModel) {
        List<Long> fetchProjectIds = Arrays.stream(ExternalPaymentSituationEnum.values()).map(p -> p.getAccessProjectId()).collect(Collectors.toList());


        QFilter accessWhereFilter = new QFilter("itemname.id", "in", fetchProjectIds);
        QFilter sharingSchemeWhereFilter = new QFilter("ruleentity.rule.itemname.id", "in", fetchProjectIds);
        RuleEngineParamDto ruleEngineParam = new RuleEngineParamDto(
                declareRequestModel.getOrgId(),
                DateUtils.stringToDate(declareRequestModel.getSkssqq(), "yyyy-MM-dd"),
                DateUtils.stringToDate(declareRequestModel.getSkssqz(), "yyyy-MM-dd"),
                declareRequestModel.getTemplateId(),
                accessWhereFilter,
                sharingSchemeWhereFilter,
                new HashMap(0));

        // 默认实现类
        DefaultRuleCalculateServiceImpl defaultRuleCalculateService = new DefaultRuleCalculateServiceImpl();
        // 进行对外支付取数据计算
        IctmExternalPaymentSituationRuleEnginServiceImpl ictmExternalPaymentSituationRuleEnginService = new IctmExternalPaymentSituationRuleEnginServiceImpl();
        IctmRuleAccessConfigServiceImpl ruleAccessConfigService = new IctmRuleAccessConfigServiceImpl(IctmEntityConstant.ICTM_DECLARE_RULE_CONFIG, IctmEntityConstant.ICTM_SHARING_SCHEME);

        List<RuleFetchMainDto> result = OrgGroupBusiness.getRuleEngineParamDtoByGroupOrgId(ruleEngineParam).stream().flatMap(r ->
                defaultRuleCalculateService.calculateRuleAccess(r, Stream.of(ictmExternalPaymentSituationRuleEnginService).collect(Collectors.toList()), ruleAccessConfigService).stream()
        ).collect(Collectors.toList());

        // 合并集团内企业号的计算结果
        return OrgGroupBusiness.mergeRuleFetchMainDtos(ruleEngineParam, result);
    }


    /**
     * get reportItemNumber - fetchProjectId map
     */
    public static Map<String, Long> getReportItemNumberFetchProjectIdMap(Long templateId){
        // get ruleFetch formulaId:number
        DynamicObjectCollection templateRuleFetchCollection = QueryServiceHelper.query(
                "tpo_template_rule_fetch",
                "reportitem,formula,reportitem.number",
                new QFilter[]{new QFilter("template", "=", templateId)});

        // Maps each formula id to its report item number. When the same formula is bound twice,
        // the first entry is kept.
        Map<Long, String> formulaReportItemMap = templateRuleFetchCollection.stream().collect(Collectors.toMap(
                k -> k.getLong("formula"),
                v -> v.getString("reportitem.number"),
                (v1, v2) -> v1));

        // get formula by formulaIds
        Set<Long> formulaIds = formulaReportItemMap.keySet();
        // number type and name is number
        QFilter ruleFetchFilter = new QFilter("id", "in", formulaIds).and("formula", "like", "{P[%").and("datatype","=","number");
        // Only formulas among those ids are kept whose text starts with "{P[" and whose data type
        // is number.
        DynamicObjectCollection formulaNameList = QueryServiceHelper.query("tpo_rule_fetch", "id,name", new QFilter[]{ruleFetchFilter});

        // report item number - fetch project id
        Map<String, Long> result = new HashMap<>(formulaNameList.size());
        for (DynamicObject object : formulaNameList) {
            // The rule's name holds the fetch project id, so names that are not positive integers
            // are skipped. For example, a name "1001" gives project 1001, while "abc" is ignored.
            if(!StringUtil.isPositiveInteger(object.getString("name"))){
                continue;
            }

            long projectId = object.getLong("name");
            long formulaId = object.getLong("id");

            // The result is keyed by report item number. If two formulas point to the same report
            // item, the one read later wins.
            result.put(formulaReportItemMap.get(formulaId), projectId);
        }

        return result;
    }


    /**
     * Saves the merged fetch result and returns the value of saveFetchResult. The callers treat
     * zero as a failure to save.
     */
    protected static long callRuleFetchService(RuleFetchMainDto ruleFetchMainDto){
        RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();

        RuleFetchMainDto finalRuleFetchMainDto = ruleFetchMainDto;
        // On "regetdata", the stored data is read and merged with the new result, so the save is
        // based on both rather than on the new cells alone.
        if("regetdata".equals(ruleFetchMainDto.getCustomEvent())){
            // 重新取数
            // 查询原有的数据
            RuleFetchMainDto queryAllMainDataFromDb =  ruleFetchService.queryAllMainDataFromDb(ruleFetchMainDto);
            // 合并数据
            finalRuleFetchMainDto = ruleFetchService.mergeData(ruleFetchMainDto, queryAllMainDataFromDb);
        }

        return ruleFetchService.saveFetchResult(finalRuleFetchMainDto, true);

    }

    /**
     * 调用附加数据服务
     */
    protected static long callRuleFetchAddDataService(RuleFetchMainDto ruleFetchMainDto){
        // Has the same regetdata merge as callRuleFetchService, but stores the result through
        // addCellData.
        RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();

        RuleFetchMainDto finalRuleFetchMainDto = ruleFetchMainDto;
        if("regetdata".equals(ruleFetchMainDto.getCustomEvent())){
            // 重新取数
            // 查询原有的数据
            RuleFetchMainDto queryAllMainDataFromDb =  ruleFetchService.queryAllMainDataFromDb(ruleFetchMainDto);
            // 合并数据
            finalRuleFetchMainDto = ruleFetchService.mergeData(ruleFetchMainDto, queryAllMainDataFromDb);
        }

        // The callers treat a zero from addCellData as nothing saved.
        return ruleFetchService.addCellData(finalRuleFetchMainDto);
    }


}
