/*
 * Builds and saves settlement records of the ictm_member_settle entity, one per organization and
 * initial period. Registration attributes come from tax-main records, and amount fields come from
 * running the rule-fetch engine once per MemberEntityItemNameEnum item. calAndSaveData builds
 * lookup maps from the tax mains, then getBwbList loads or creates each record, copies those
 * attributes, calls fetchRuleValue and then setCnyField, and the caller saves the batch.
 * fetchRuleValue merges each fresh engine result with the stored one through saveFetchResult and
 * merge, so adjustments and an edit history carry over, and writes the summed amount into the
 * record field. updateCny and recalInterValue redo conversion or fetching for records already
 * stored for a period.
 */
package kd.taxc.ictm.formplugin.settle;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchService;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.constant.RuleFetchConstant;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardEditDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.OrgFuncEnum;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.ictm.business.permission.PermissionBusiness;
import kd.taxc.ictm.business.rulefetch.impl.AbstractRuleEnginServiceImpl;
import kd.taxc.ictm.business.rulefetch.impl.DefaultRuleCalculateServiceImpl;
import kd.taxc.ictm.business.rulefetch.impl.IctmRuleAccessConfigServiceImpl;
import kd.taxc.ictm.business.taxmain.IctmTaxMainCommonBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.common.enums.MemberEntityItemNameEnum;
import kd.taxc.ictm.common.enums.RecordTypeEnum;
import kd.taxc.ictm.formplugin.settle.rulefetch.GbbgDataEnginServiceImpl;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class SettleFacility {

    private static final Log logger = LogFactory.getLog(SettleFacility.class);
    /**
     * One instance shared by every static method here; addManualCard and saveFetchResult use it to
     * read the stored fetch result for a DTO's keys, and saveFetchResult also uses it to persist
     * the merged result.
     */
    private static final RuleFetchService ruleFetchService = new RuleFetchServiceImpl();

    /**
     * Builds a fetch main DTO for one item and period whose only content is a manual adjustment of
     * value. The template id comes from the enum's item id, and the cell is bound to the enum's
     * settle field.
     */
    public static RuleFetchMainDto createNewManualRuleFetchMainDto(MemberEntityItemNameEnum memberEntityItemNameEnum, Long orgId, Date startDate, Date endDate, BigDecimal value) {
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto();
        ruleFetchMainDto.setOrgId(orgId);
        ruleFetchMainDto.setSkssqq(startDate);
        ruleFetchMainDto.setSkssqz(endDate);
        ruleFetchMainDto.setTemplateId(memberEntityItemNameEnum.getItemId());
        ruleFetchMainDto.setTaxareagroup(RuleFetchConstant.DEFALUT_TAXAREAGROUP); //默认税地组
        ruleFetchMainDto.setDatastatus("1");
        ruleFetchMainDto.setNotNeedSaveTempData(true);
        ruleFetchMainDto.setPurpose("nssb");
        ruleFetchMainDto.setNewVersion(false);
        ruleFetchMainDto.setCustomEvent("regetdata");
        ruleFetchMainDto.setDraftId(0L);
        // Must run last, because addManualCard queries stored data using the org, dates and
        // template set above.
        addManualCard(ruleFetchMainDto, memberEntityItemNameEnum.getField(), value);
        return ruleFetchMainDto;
    }

    /**
     * Replaces the DTO's whole cell summary list with a single summary holding one manual card, so
     * any summaries already on the DTO are dropped. When a stored main exists for the DTO's keys,
     * its id is copied onto the DTO first, so the summary below carries the stored main id.
     * Example: value 150 gives amount 0, origin 0, adjust 150 and last 150.
     */
    public static void addManualCard(RuleFetchMainDto ruleFetchMainDto, String field, BigDecimal value) {
        RuleFetchMainDto ruleFetchMainDtoDb = ruleFetchService.queryAllMainDataFromDb(ruleFetchMainDto);
        if (ruleFetchMainDtoDb != null) {
            ruleFetchMainDto.setRuleFetchMainId(ruleFetchMainDtoDb.getRuleFetchMainId());
        }
        ruleFetchMainDto.setDatastatus("1");
        ruleFetchMainDto.setNotNeedSaveTempData(true);
        RuleFetchCellSummaryDto cellSummaryDto = new RuleFetchCellSummaryDto();
        cellSummaryDto.setRuleTable("ictm_declare_rule_config");
        // 重新计算不变的值包括原申报/申报金额 该字段不含调整金额
        cellSummaryDto.setAmount(BigDecimal.ZERO);
        cellSummaryDto.setOriginAmount(BigDecimal.ZERO);
        //amount + adjustAount = lastamount
        cellSummaryDto.setAdjustAmount(value);
        cellSummaryDto.setLastAmount(value);
        cellSummaryDto.setRuleItem(String.valueOf(ruleFetchMainDto.getTemplateId()));
        // Same entity#field format as the cellid built in calCustomMap, which links the summary to
        // one field of the settle record.
        cellSummaryDto.setReportItem("ictm_member_settle" + "#" + field);

        // This is the stored id when one was found above; otherwise it is whatever id the caller's
        // DTO already held.
        cellSummaryDto.setRuleFetchMainId(ruleFetchMainDto.getRuleFetchMainId());
        cellSummaryDto.setDynamicUniqueValue("");
        RuleFetchCardDto cardDto = createManualRuleFetchCardDto(value);
        List<RuleFetchCardDto> ruleFetchCardDtos = new ArrayList<>();
        ruleFetchCardDtos.add(cardDto);
        cellSummaryDto.setRuleFetchCardList(ruleFetchCardDtos);
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryDtos = new ArrayList<>(8);
        ruleFetchCellSummaryDtos.add(cellSummaryDto);
        ruleFetchMainDto.setRuleFetchCellSummaryList(ruleFetchCellSummaryDtos);
    }

    /**
     * The card holds the whole value as an adjustment on a zero base, so total equals value. The
     * rule id "0" is what merge checks to recognise a card that is only a manual entry.
     */
    public static RuleFetchCardDto createManualRuleFetchCardDto(BigDecimal value) {
        RuleFetchCardDto cardDto = new RuleFetchCardDto();
        String manualStr = ResManager.loadKDString("手工录入调整金额", "RuleFetchServiceImpl_1", "taxc-bdtaxr");
        cardDto.setCardName(manualStr);
        cardDto.setRuleName("--");
        cardDto.setFetchOrg(null);
        //原始金额和调整金额 amount+adjustmount=totalamount
        cardDto.setAmount(BigDecimal.ZERO);
        cardDto.setAdjustAmount(value);
        cardDto.setTotalAmount(value);
        cardDto.setRuleId("0");
        cardDto.setRuleFetchDetailList(new ArrayList<>());
        cardDto.setAdjustExplain("");
        return cardDto;
    }

    /**
     * 合并原有的数据
     */
    public static RuleFetchMainDto merge(RuleFetchMainDto ruleFetchMainDto, RuleFetchMainDto ruleFetchMainDtoDB, RecordTypeEnum recordType) {
        // Merges only the first cell summary on each side. The stored edit list replaces the fresh
        // one, and one new edit entry is appended per fresh card, so history grows with every
        // save. With no stored result, the fresh DTO goes on unchanged and gets no edit entries.
        if (ruleFetchMainDtoDB == null) {
            return ruleFetchMainDto;
        }
        String now = DateUtils.formatHMS(new Date());
        // Every edit entry created below is stamped with this type: "2" when no record type is
        // given, otherwise the enum's code.
        String adjustType = recordType == null ? "2" : recordType.getDataTypeCode();
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = ruleFetchMainDto.getRuleFetchCellSummaryList();
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryListDB = ruleFetchMainDtoDB.getRuleFetchCellSummaryList();
        // If either side has no summaries, nothing is merged and the fresh DTO is returned as is.
        if (CollectionUtils.isEmpty(ruleFetchCellSummaryList) || CollectionUtils.isEmpty(ruleFetchCellSummaryListDB)) {
            return ruleFetchMainDto;
        }
        RuleFetchCellSummaryDto ruleFetchCellSummaryDto = ruleFetchCellSummaryList.get(0);
        RuleFetchCellSummaryDto ruleFetchCellSummaryDtoDb = ruleFetchCellSummaryListDB.get(0);
        // The list is made non-null first and then swapped for the stored list when that exists,
        // so the entries added in the loop land in the list object taken from the stored DTO.
        if (ruleFetchCellSummaryDto.getRuleFetchEditList() == null) {
            ruleFetchCellSummaryDto.setRuleFetchEditList(new ArrayList<RuleFetchCardEditDto>());
        }
        if (ruleFetchCellSummaryDtoDb.getRuleFetchEditList() != null) {
            ruleFetchCellSummaryDto.setRuleFetchEditList(ruleFetchCellSummaryDtoDb.getRuleFetchEditList());
        }
        //将上次的最后金额，当做这次计算的原申报金额。
        ruleFetchCellSummaryDto.setOriginAmount(ruleFetchCellSummaryDtoDb.getLastAmount());
        // Fresh cards are matched to stored cards by rule id, and the first match is used.
        List<RuleFetchCardDto> ruleFetchCardList = ruleFetchCellSummaryDto.getRuleFetchCardList();
        List<RuleFetchCardDto> ruleFetchCardListDB = ruleFetchCellSummaryDtoDb.getRuleFetchCardList();

        BigDecimal result = BigDecimal.ZERO;
        String adjustExplain = recordType == null ? "" : recordType.getDataTypeName();
        for (RuleFetchCardDto ruleFetchCardDto : ruleFetchCardList) {
            ruleFetchCardDto.setAdjustExplain(adjustExplain);
            RuleFetchCardEditDto newEditDto = new RuleFetchCardEditDto();
            newEditDto.setSummaryId(null);
            newEditDto.setAdjustType(adjustType);
            newEditDto.setRuleName(ruleFetchCardDto.getRuleName());
            newEditDto.setFetchOrg(ruleFetchCardDto.getFetchOrg());
            // A missing amount is taken as zero before the total is computed below.
            if (ruleFetchCardDto.getAmount() == null) {
                ruleFetchCardDto.setAmount(BigDecimal.ZERO);
            }
            //找原来的值
            List<RuleFetchCardDto> ruleFetchCardDtoDbListByRuleId = ruleFetchCardListDB
                    .stream()
                    .filter(m -> m.getRuleId()
                            .equals(ruleFetchCardDto.getRuleId())).collect(
                            Collectors.toList());
            //4 重新取数时沿用库中原有的调整金额
            if (ruleFetchCardDtoDbListByRuleId.size() > 0 && recordType != null && recordType.getDataTypeCode().equals(RecordTypeEnum.CXQS.getDataTypeCode())) {
                ruleFetchCardDto.setAdjustAmount(ruleFetchCardDtoDbListByRuleId.get(0).getAdjustAmount());
            }
            //3 只有手工录入卡片时，调整前金额等于上次的最后金额
            if (ruleFetchCardList.size() <= 1 && "0".equals(ruleFetchCardDto.getRuleId())) {
                newEditDto.setPreAdjust(ruleFetchCellSummaryDtoDb.getLastAmount());
            } else if (ruleFetchCardDtoDbListByRuleId.size() > 0) {
                newEditDto.setPreAdjust(ruleFetchCardDtoDbListByRuleId.get(0).getTotalAmount());
            } else {
                //2 又增加了一个新公式，则以前一条都没匹配上
                newEditDto.setPreAdjust(BigDecimal.ZERO);
            }
            // Example: amount 100 and adjust 20 give a total of 120. With a preAdjust of 90, the
            // edit entry records an adjust of 30, and 120 is added to result.
            ruleFetchCardDto.setTotalAmount(ruleFetchCardDto.getAdjustAmount().add(ruleFetchCardDto.getAmount()));
            newEditDto.setPostAdjust(ruleFetchCardDto.getTotalAmount());
            result = result.add(newEditDto.getPostAdjust());
            newEditDto.setAdjustAmount(newEditDto.getPostAdjust().subtract(newEditDto.getPreAdjust()));
            newEditDto.setAdjustExplain(adjustExplain);
            // Every entry from one merge shares the same creator (the current user id as text) and
            // the time string taken once at the start.
            newEditDto.setCreator(String.valueOf(RequestContext.get().getCurrUserId()));
            newEditDto.setCreateTime(now);
            ruleFetchCellSummaryDto.getRuleFetchEditList().add(newEditDto);
        }
        //5 【金额】更新总的adjust 取数结果 = 前期金额+调整金额
        ruleFetchCellSummaryDto.setLastAmount(result);
        // Example: card totals 120 and 30 give a last amount of 150. If the stored last amount was
        // 130, that became the origin above, so the summary adjust is 20.
        ruleFetchCellSummaryDto.setAdjustAmount(ruleFetchCellSummaryDto.getLastAmount().subtract(ruleFetchCellSummaryDto.getOriginAmount()));
        return ruleFetchMainDto;
    }

    /**
     * Builds the parameter map for opening the fetch dialog on one field of a settle record. It
     * passes the org id, record id, the record's start and end dates as yyyy-MM-dd, the field's
     * template id, and an entity#field cell id matching the report item format used in
     * addManualCard.
     */
    public static Map<String, Object> calCustomMap(DynamicObject dyo, String fieldName) {
        Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(32);
        customParams.put("org", dyo.getString("org.id"));
        customParams.put("sourceId", String.valueOf(dyo.getPkValue()));
        customParams.put("skssqq", DateUtils.format(dyo.getDate("startdate"), "yyyy-MM-dd"));
        customParams.put("skssqz", DateUtils.format(dyo.getDate("enddate"), "yyyy-MM-dd"));

        // Users who pass this permission check on the record's org get edit mode. All other users
        // get read mode, and btnok is also set to "false".
        if (PermissionBusiness.checkPermission(RequestContext.get().getCurrUserId(), dyo.getLong("org.id"), "ictm_member_settle", "4715a0df000000ac")) {
            customParams.put("operation", "edit");
        } else {
            customParams.put("operation", "read");
            customParams.put("btnok", "false");
        }
        MemberEntityItemNameEnum itemNameEnum = MemberEntityItemNameEnum.getByField(fieldName);
        customParams.put("templateId", itemNameEnum.getItemId());
        customParams.put("isCal", false);
        customParams.put("datastatus", "1");
        customParams.put("entityname", "ictm_member_settle");
        customParams.put("cellid", "ictm_member_settle" + "#" + fieldName);
        customParams.put("fromForm", "bdtaxr_rule_fetch_dialog");
        return customParams;
    }


    /**
     * 生成或更新成员实体结算数据
     *
     * @param addOrgIds      增量的组织
     * @param startDate      起始日期
     * @param endDate        结束日期
     * @param initStartDate  初始起始日期
     * @param initEndDate    初始结束日期
     * @param reGetData      是否重新取数
     * @param recordTypeEnum 记录类型
     */
    public static void calAndSaveData(List<Long> addOrgIds, Date startDate, Date endDate, Date initStartDate, Date initEndDate, Boolean reGetData, RecordTypeEnum recordTypeEnum) {
        // Returns without saving when no orgs or either current-period date is missing; the
        // initial-period dates are not checked here.
        if (EmptyCheckUtils.isEmpty(addOrgIds) || startDate == null || endDate == null) {
            return;
        }
        //1、查询主体数据
        List<DynamicObject> taxMains = IctmTaxMainCommonBusiness.getAllTaxMainByOrgId(addOrgIds);
        logger.info("获取注册地对应的纳税主体个数:{}", CollectionUtils.isEmpty(taxMains) ? 0 : taxMains.size());

        //2、主要获取注册地对应的纳税人名称
        Map<Long, Pair<String, String>> nsrmcMap = getNsrmc(taxMains);
        logger.info("获取组织对应纳税人名称:{}", MapUtils.isEmpty(nsrmcMap) ? "" : SerializationUtils.toJsonString(nsrmcMap));

        //3、获取税务居民国
        Map<Long, Long> countryIdMap = getCountryIdMap(taxMains);
        logger.info("获取组织对应地区:{}", MapUtils.isEmpty(countryIdMap) ? "" : SerializationUtils.toJsonString(countryIdMap));

        //4、注册地币种
        Map<Long, Long> zcBzMap = getZcBzList(taxMains);
        logger.info("获取组织对应注册币种:{}", MapUtils.isEmpty(zcBzMap) ? "" : SerializationUtils.toJsonString(zcBzMap));

        //5、注册金额
        Map<Long, BigDecimal> zcjeMap = getZczbJe(taxMains);
        logger.info("获取组织对应注册币种:{}", MapUtils.isEmpty(zcBzMap) ? "" : SerializationUtils.toJsonString(zcBzMap));

        //5、源头税国地区
        Map<Long, Long> ssgxdCountryId = getSsgxd(taxMains);

        //6、获取系统参数——汇率方案
        Map<Long, Object> exchangeMap = SystemParamUtil.getAppParameterBatch("ictm", "exchange", addOrgIds);

        //7、获取主体配置客商字段，非取数配置，查询全部的组织数据
        List<Long> allOrgIds = getAllOrgIds(initStartDate, initEndDate, addOrgIds);

        List<DynamicObject> allTaxMains = IctmTaxMainCommonBusiness.getAllTaxMainByOrgId(allOrgIds);
        Map<Long, Long> acctcustomerMap = getAcctcustomerMap(allTaxMains);
        Map<Long, Long> acctsupplierMap = getAcctsupplierMap(allTaxMains);

        // 将会计主体日期相关的关联关系挑出来
        Set<Long> relatedPartyIds = queryRelatedPartyIds(initStartDate, initEndDate, addOrgIds);

        //6、更新数据
        List<DynamicObject> bwbDyoList = getBwbList(addOrgIds, startDate, endDate, initStartDate, initEndDate, nsrmcMap, countryIdMap, zcBzMap, zcjeMap, ssgxdCountryId, acctcustomerMap, acctsupplierMap, relatedPartyIds, exchangeMap, reGetData, recordTypeEnum);
        // Only records that passed every check in getBwbList are returned; they are saved together
        // in one batch, and nothing is saved when none pass.
        if (!CollectionUtils.isEmpty(bwbDyoList)) {
            SaveServiceHelper.save(bwbDyoList.toArray(new DynamicObject[]{}));
        }
    }

    /**
     * Collects ids of enabled related-party rows with datasrc "ksxz" that refer to any org in the
     * period set. A row with a nonzero org matches by org id. A row with org 0 matches by number
     * against the tax mains' orgid.number values. Example: a row with org 0 and number "A01" is
     * kept if any tax main's org number is "A01".
     */
    public static Set<Long> queryRelatedPartyIds(Date initStartDate, Date initEndDate, List<Long> addOrgIds) {
        Set<Long> result = new HashSet<>(64);
        List<Long> allOrgIds = getAllOrgIds(initStartDate, initEndDate, addOrgIds);
        List<DynamicObject> allTaxMains = IctmTaxMainCommonBusiness.getAllTaxMainByOrgId(allOrgIds);
        // A null tax-main list gives an empty set. An empty list falls through, so only org-id
        // matching can succeed.
        if (allTaxMains == null) {
            return result;
        }
        QFilter qFilter = new QFilter("datasrc", "=", "ksxz")
                .and("enable", "=", "1");
        DynamicObjectCollection relatedPartyList = QueryServiceHelper.query("ictm_related_party", "id,org,number", qFilter.toArray());
        Set<String> numberSet = new HashSet<>(64);
        // The number set is built from every tax main, whether or not it is flagged registerplace.
        for (DynamicObject taxMain : allTaxMains) {
            Object orgid = taxMain.get("orgid");
            if (orgid == null) {
                continue;
            }
            String number = taxMain.getString("orgid.number");
            if (StringUtils.isEmpty(number)) {
                continue;
            }
            numberSet.add(number);
        }

        for (DynamicObject relatedParty : relatedPartyList) {
            long id = relatedParty.getLong("id");
            long relatedOrgId = relatedParty.getLong("org");
            String number = relatedParty.getString("number");
            // A zero org id sends the row to number matching instead of org matching.
            if (relatedOrgId != 0) {
                if (allOrgIds.contains(relatedOrgId)) {
                    result.add(id);
                }
            } else {
                if (numberSet.contains(number)) {
                    result.add(id);
                }
            }


        }

        return result;
    }


    /**
     * Recomputes the converted fields of every settle record whose initial dates equal the given
     * ones, then saves all of them in one batch. Any exception is logged and swallowed, so a
     * failure before the save leaves none of them saved and the caller is not told.
     */
    public static void updateCny(Date initStartDate, Date initEndDate) {
        try {
            QFilter filter = new QFilter("initstartdate", "=", initStartDate).and("initenddate", "=", initEndDate);
            DynamicObjectCollection dyoList = QueryServiceHelper.query("ictm_member_settle", "id,org", filter.toArray());
            if (CollectionUtils.isEmpty(dyoList)) {
                return;
            }
            // The distinct org ids select the exchange schemes; each record is then loaded in full
            // by id, because setCnyField needs all of its amount fields.
            List<Long> orgIds = dyoList.stream().map(m -> m.getLong("org")).distinct().collect(Collectors.toList());
            List<Long> ids = dyoList.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());
            //6、获取系统参数——汇率方案
            Map<Long, Object> exchangeMap = SystemParamUtil.getAppParameterBatch("ictm", "exchange", orgIds);
            List<DynamicObject> bwbDyoList = new ArrayList<>(8);
            for (Long id : ids) {
                DynamicObject bwbDyo = BusinessDataServiceHelper.loadSingle(id, "ictm_member_settle");
                long orgId = bwbDyo.getLong("org.id");
                setCnyField(exchangeMap, orgId, bwbDyo, initStartDate, initEndDate);
                bwbDyoList.add(bwbDyo);
            }
            if (CollectionUtils.isNotEmpty(bwbDyoList)) {
                SaveServiceHelper.save(bwbDyoList.toArray(new DynamicObject[]{}));
            }
        } catch (Exception e) {
            logger.error("updateCny error:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
        }

    }

    /**
     * Returns the distinct union of orgs that have records for the exact initial period and the
     * given org ids, with stored orgs first. Example: stored {1, 2} and given [2, 3] give [1, 2,
     * 3]. The given list must not be null.
     */
    public static List<Long> getAllOrgIds(Date initStartDate, Date initEndDate, List<Long> orgIds) {
        DynamicObjectCollection memberSettle = QueryServiceHelper.query("ictm_member_settle", "id,org", getDateFilter(initStartDate, initEndDate).toArray());
        List<Long> orgsFromBb = memberSettle.stream().map(m -> m.getLong("org")).distinct().collect(Collectors.toList());
        // Adds to the list built by collect, not to the caller's list.
        orgsFromBb.addAll(orgIds);
        return orgsFromBb.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 获取或取数更新bwb
     */
    public static List<DynamicObject> getBwbList(List<Long> orgIds, Date startDate, Date endDate, Date initStartDate, Date initEndDate, Map<Long, Pair<String, String>> nsrmcMap, Map<Long, Long> countryidMap, Map<Long, Long> zcBzMap, Map<Long, BigDecimal> zcjeMap, Map<Long, Long> ssgxdCountryId, Map<Long, Long> acctcustomerMap, Map<Long, Long> acctsupplierMap, Set<Long> relatedPartyIds, Map<Long, Object> exchangeMap, Boolean reGetData, RecordTypeEnum recordType) {
        // For each org, loads the record for that org and the exact initial period, or creates one
        // with a new id, creator and create time. An org is left out of the result when it has no
        // taxpayer name pair, an empty first name, no country id or no taxjurisdiction country.
        // Leaving an org out means a new record is never saved and a loaded one is not updated.
        List<DynamicObject> bwbDyoList = new ArrayList<>(8);
        // Taken once, so every record in the batch shares the same create or modify time and user.
        Date date = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        //3、遍历主体

        for (Long orgId : orgIds) {
            QFilter filter = new QFilter("org.id", "=", orgId).and("initstartdate", "=", initStartDate).and("initenddate", "=", initEndDate);
            DynamicObject bwbDyo = BusinessDataServiceHelper.loadSingle("ictm_member_settle", filter.toArray());
            //3.1、判断是否有取过数
            if (bwbDyo == null) {
                //3.2、如果没有，则新增并设置注册数据，取数据
                bwbDyo = BusinessDataServiceHelper.newDynamicObject("ictm_member_settle");
                bwbDyo.set("id", DBUtils.getLongId("ictm_member_settle"));
                bwbDyo.set("creator", currUserId);
                bwbDyo.set("createtime", date);
                bwbDyo.set("remark", "");
            }
            //3.3、更新组织数据
            bwbDyo.set("org", orgId);
            if (nsrmcMap.get(orgId) == null) {
                continue;
            }
            String zhTaxpayerName = nsrmcMap.get(orgId).getLeft();
            String engTaxpayerName = nsrmcMap.get(orgId).getRight();
            if (StringUtils.isEmpty(zhTaxpayerName)) {
                continue;
            }
            bwbDyo.set("taxpayername", zhTaxpayerName);
            bwbDyo.set("taxpayerenglishname", engTaxpayerName);
            //默认为当前团队的维护时间
            bwbDyo.set("startdate", startDate);
            bwbDyo.set("enddate", endDate);
            if (bwbDyo.get("initstartdate") == null) {
                bwbDyo.set("initstartdate", startDate);
            }
            if (bwbDyo.get("initenddate") == null) {
                bwbDyo.set("initenddate", endDate);
            }
            Long countryId = countryidMap.get(orgId);
            if (countryId == null) {
                continue;
            }
            bwbDyo.set("countryid", countryId);
            //注册币种
            Long zcbz = zcBzMap.get(orgId);
            // A null registered currency or capital is stored as null; setCnyField later turns a
            // null capital into a converted 0.
            bwbDyo.set("capitalcurrency", zcbz);
            //本位币
            Long baseCurrency = getAccountOrgBaseCurrency(orgId);
            // A -1 result (no accounting info) is stored as 0, and getRate returns a zero rate for
            // currency 0, so every base-currency converted field becomes 0.
            if (baseCurrency == -1L) {
                baseCurrency = 0L;
            }
            bwbDyo.set("currency", baseCurrency);
            //注册资本金额
            BigDecimal zcje = zcjeMap.get(orgId);
            bwbDyo.set("registeredcapital", zcje);
            Long ssgxd = ssgxdCountryId.get(orgId);
            if (ssgxd == null) {
                continue;
            }
            bwbDyo.set("taxjurisdiction", ssgxd);


            // fetchRuleValue reads org, startdate and enddate from the record, so they must be set
            // first. Conversion runs afterwards because it reads the amounts that the fetch just
            // wrote.
            fetchRuleValue(bwbDyo, initStartDate, initEndDate, acctcustomerMap, acctsupplierMap, relatedPartyIds, reGetData, Boolean.FALSE, recordType);
            bwbDyo.set("datagenermethod", IctmEntityConstant.GZQS);
            bwbDyo.set("modifier", currUserId);
            bwbDyo.set("modifytime", date);
            setCnyField(exchangeMap, orgId, bwbDyo, initStartDate, initEndDate);
            bwbDyoList.add(bwbDyo);
        }
        return bwbDyoList;
    }

    /**
     * Null initial dates fall back to the record's own values. A currency field holds a raw Long
     * when just set by getBwbList, or a reference object when loaded, so both forms are read.
     * Registered capital uses the capital-currency rate; every other field in SETTLE_NUM_FILEDS
     * uses the base-currency rate. Each result is written to the field name plus "cny", rounded to
     * 2 places half up; example: 100.123 at rate 6.5 is 650.7995, stored as 650.80. Null amounts
     * become 0.
     */
    public static void setCnyField(Map<Long, Object> exchangeMap, Long orgId, DynamicObject bwbDyo, Date initStartDate, Date initEndDate) {
        if (initStartDate == null) {
            initStartDate = bwbDyo.getDate("initstartdate");
        }
        if (initEndDate == null) {
            initEndDate = bwbDyo.getDate("initenddate");
        }
        long currency;
        if (bwbDyo.get("capitalcurrency") instanceof Long) {
            currency = bwbDyo.getLong("capitalcurrency");
        } else {
            currency = bwbDyo.getLong("capitalcurrency.id");
        }
        BigDecimal zcRate = getRate(exchangeMap, orgId, currency, initStartDate, initEndDate);
        BigDecimal zcResult = bwbDyo.getBigDecimal("registeredcapital") == null ? BigDecimal.ZERO : bwbDyo.getBigDecimal("registeredcapital").multiply(zcRate).setScale(2, RoundingMode.HALF_UP);
        bwbDyo.set("registeredcapitalcny", zcResult);
        if (bwbDyo.get("currency") instanceof Long) {
            currency = bwbDyo.getLong("currency");
        } else {
            currency = bwbDyo.getLong("currency.id");
        }
        BigDecimal bwbRate = getRate(exchangeMap, orgId, currency, initStartDate, initEndDate);
        // Registered capital is skipped here because it was already converted above with a
        // different rate.
        for (String field : IctmEntityConstant.SETTLE_NUM_FILEDS) {
            if ("registeredcapital".equalsIgnoreCase(field)) {
                continue;
            }
            BigDecimal bwbResult = bwbDyo.getBigDecimal(field) == null ? BigDecimal.ZERO : bwbDyo.getBigDecimal(field).multiply(bwbRate).setScale(2, RoundingMode.HALF_UP);
            bwbDyo.set(field + "cny", bwbResult);
        }
    }

    /**
     * Runs the rule engine for every enum item, or only items whose getIsNeed is true when
     * justHandleInter is set. Each result is merged and saved through saveFetchResult, and the
     * total of its summaries is written into that item's field on the record. The record itself is
     * not saved here. After all items, nonrelateincome is derived from the income fields.
     */
    public static void fetchRuleValue(DynamicObject bwbDyo, Date initStartDate, Date initEndDate, Map<Long, Long> customerMap, Map<Long, Long> supplierMap, Set<Long> relatedPartyIds, Boolean reGetData, Boolean justHandleInter, RecordTypeEnum recordType) {
        for (MemberEntityItemNameEnum nameEnum : MemberEntityItemNameEnum.values()) {
            if (justHandleInter) {
                if (!nameEnum.getIsNeed()) {
                    continue;
                }
            }
            List<RuleFetchMainDto> allRuleFetchMainDtos = new ArrayList<>(8);
            //取数主体编码 取数周期起/止 取数业务场景 取数适用范围(是否跨境取数)
            Date startDate = bwbDyo.getDate("startdate");
            Date endDate = bwbDyo.getDate("enddate");
            long orgId;
            // Org is a raw Long on a record built in getBwbList and a reference object on a loaded
            // record.
            if (bwbDyo.get("org") instanceof Long) {
                orgId = bwbDyo.getLong("org");
            } else {
                orgId = bwbDyo.getLong("org.id");
            }
            QFilter accessWhereFilter = new QFilter("itemname.id", "=", nameEnum.getItemId());

            QFilter sharingSchemeWhereFilter = new QFilter("ruleentity.rule.itemname.id", "in", nameEnum.getItemId());

            Map<String, Object> extendParamMap = new HashMap<>(8);
            extendParamMap.put(IctmEntityConstant.Member_Entity_ItemName_Enum, nameEnum);
            // Every item gets the same sets: customer and supplier ids from the maps' values, and
            // the shared related-party id set.
            extendParamMap.put(IctmEntityConstant.acctcustomer, new HashSet<Long>(customerMap.values()));
            extendParamMap.put(IctmEntityConstant.acctsupplier, new HashSet<Long>(supplierMap.values()));
            extendParamMap.put(IctmEntityConstant.relatedParty, relatedPartyIds);
            RuleEngineParamDto engineParamDto = new RuleEngineParamDto(orgId, startDate, endDate, nameEnum.getItemId(), accessWhereFilter, sharingSchemeWhereFilter, extendParamMap);
            engineParamDto.setTaxationSys(1L);
            engineParamDto.setTaxareagroup(RuleFetchConstant.DEFALUT_TAXAREAGROUP);
            // The initial dates go to the engine as yyyy-MM-dd strings, together with the GBBG
            // flag "Y".
            engineParamDto.getExtendParams().put("initstartdate", DateUtils.format(initStartDate, "yyyy-MM-dd"));
            engineParamDto.getExtendParams().put("initenddate", DateUtils.format(initEndDate, "yyyy-MM-dd"));
            engineParamDto.getExtendParams().put(IctmEntityConstant.IS_FROM_GBBG, "Y");
            // This flag affects only the engine call; saveFetchResult sets the same custom event
            // on the main DTO in every case.
            if (reGetData) {
                engineParamDto.setCustomEvent("regetdata");
            }
            IctmRuleAccessConfigServiceImpl accessConfigService = new IctmRuleAccessConfigServiceImpl("ictm_declare_rule_config", "ictm_sharing_scheme");
            List<AbstractRuleEnginServiceImpl> enginServices = Stream.of(new GbbgDataEnginServiceImpl()).collect(Collectors.toList());
            List<RuleFetchMainDto> ruleFetchMains = new DefaultRuleCalculateServiceImpl().calculateRuleAccess(engineParamDto, enginServices, accessConfigService);
            if (CollectionUtils.isNotEmpty(ruleFetchMains)) {
                allRuleFetchMainDtos.addAll(ruleFetchMains);
            }
            // Only the first main DTO returned by the engine is used.
            RuleFetchMainDto fetchMainDto = allRuleFetchMainDtos.get(0);
            fetchMainDto.setDatastatus("1");
            fetchMainDto.setNotNeedSaveTempData(true);
            //持久化到数据库
            try {
                RuleFetchMainDto ruleFetchMainDto = saveFetchResult(fetchMainDto, reGetData, recordType);
                BigDecimal result = BigDecimal.ZERO;
                if (CollectionUtils.isNotEmpty(ruleFetchMainDto.getRuleFetchCellSummaryList())) {
                    // Each summary adds its last amount, or its origin amount when last is null; a
                    // summary with both null adds nothing. Example: last 100 plus a null last with
                    // origin 40 gives 140.00.
                    result = ruleFetchMainDto.getRuleFetchCellSummaryList().stream().map(m -> m.getLastAmount() == null ? m.getOriginAmount() : m.getLastAmount()).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
                }
                bwbDyo.set(nameEnum.getField(), result.setScale(2, RoundingMode.HALF_UP));
            } catch (Exception e) {
                // When saving fails, the field is set to zero, the error is logged, and the loop
                // continues with the next item.
                bwbDyo.set(nameEnum.getField(), BigDecimal.ZERO);
                logger.error("保存取数结果异常:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
            }
        }
        // A null income counts as zero. Example: allincome 500 and relateincome 180 give 320.00.
        // With justHandleInter, income fields not re-fetched keep their stored values.
        BigDecimal allincome = bwbDyo.getBigDecimal("allincome") == null ? BigDecimal.ZERO : bwbDyo.getBigDecimal("allincome");
        BigDecimal relateincome = bwbDyo.getBigDecimal("relateincome") == null ? BigDecimal.ZERO : bwbDyo.getBigDecimal("relateincome");
        BigDecimal nonrelateincome = allincome.subtract(relateincome);
        bwbDyo.set("nonrelateincome", nonrelateincome.setScale(2, RoundingMode.HALF_UP));
    }

    public static RuleFetchMainDto saveFetchResult(RuleFetchMainDto ruleFetchMainDto, boolean reGetData, RecordTypeEnum recordType) {
        // The stored result is read before the custom event is changed, then merged with the fresh
        // DTO and saved with the reGetData flag. The merged DTO is returned so its summaries can
        // supply the field value.
        RuleFetchMainDto ruleFetchMainDtoDb = ruleFetchService.queryAllMainDataFromDb(ruleFetchMainDto);
        ruleFetchMainDto.setCustomEvent("regetdata");
        ruleFetchMainDto = merge(ruleFetchMainDto, ruleFetchMainDtoDb, recordType);
        ruleFetchService.saveFetchResult(ruleFetchMainDto, reGetData);
        return ruleFetchMainDto;
    }

    /**
     * 获取汇率
     */
    public static BigDecimal getRate(Map<Long, Object> exchangeMap, long orgId, long currency, Date initStartDate, Date initEndDate) {
        // Currency id 0 gives a zero rate, and currency id 1 gives one, with no lookup. Otherwise
        // the org needs an exchange scheme, and the rate is the excval of the newest enabled
        // bd_exrate_tree row with status C for that scheme, from the currency to currency 1,
        // effective on or before initEndDate. Without a scheme or a matching row the rate is zero.
        // initStartDate takes no part in the lookup.
        BigDecimal rate = BigDecimal.ZERO;
        if (currency == 0L) {
            return rate;
        }
        if (currency == 1L) {
            return BigDecimal.ONE;
        }
        //2、查找主体系统参数-汇率方案
        Long rategroupId = null;
        if (exchangeMap != null && exchangeMap.get(orgId) != null) {
            Object value = exchangeMap.get(orgId);
            // The parameter can come back as a map carrying "id" or as a data object; both forms
            // give the scheme id.
            if (value instanceof Map) {
                Map<String, Object> exchangeConfig = (Map<String, Object>) value;
                rategroupId = Long.parseLong(String.valueOf(exchangeConfig.get("id")));
            } else if (value instanceof DynamicObject) {
                rategroupId = ((DynamicObject) value).getLong("id");
            }
            // 取期间止前最近生效的汇率：生效日可早于期间起
            QFilter filter = new QFilter("exctable", "=", rategroupId)
                    .and("orgcur", "=", currency)
                    .and("cur", "=", 1L)
                    .and("enable", "=", "1")
                    .and("effectdate", "<=", initEndDate)
                    .and("status", "=", "C");
            // Sorted newest first, so a rate effective mid-period wins over one effective before
            // the period, as long as both are on or before the end date.
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bd_exrate_tree", "orgcur,cur,excval,effectdate", filter.toArray(), "effectdate desc");
            if (CollectionUtils.isNotEmpty(dynamicObjects)) {
                DynamicObject dynamicObject = dynamicObjects.get(0);
                rate = dynamicObject.getBigDecimal("excval");
            }
            return rate;
        } else {
            return rate;
        }
    }


    /**
     * For each registerplace tax main, scans the taxorg entry rows whose taxation system equals
     * the main's own. It stores the zh_CN and en_US taxpayer names, using empty strings for
     * missing ones. When several rows or mains match the same org, the last one wins.
     */
    public static Map<Long, Pair<String, String>> getNsrmc(List<DynamicObject> taxMains) {
        Map<Long, Pair<String, String>> nsrmcMap = new HashMap<>(8);
        if (taxMains == null || taxMains.size() == 0) {
            return nsrmcMap;
        }
        //过滤注册地
        List<DynamicObject> registerplace = taxMains.stream().filter(p -> p.getBoolean("registerplace")).collect(Collectors.toList());
        for (DynamicObject taxMain : registerplace) {
            long orgId = taxMain.getLong("orgid.id");
            long taxationsys = taxMain.getLong("taxationsys.id");
            //注册地纳税人名称
            DynamicObjectCollection dynamicObjectCollection = taxMain.getDynamicObjectCollection("taxorg.entryentity");
            for (DynamicObject object : dynamicObjectCollection) {
                if (taxationsys == object.getLong("entry_taxationsys.id")) {
                    OrmLocaleValue name = (OrmLocaleValue) object.get("entry_taxpayer");
                    String zhName = name.get("zh_CN") == null ? "" : String.valueOf(name.get("zh_CN"));
                    String usName = name.get("en_US") == null ? "" : String.valueOf(name.get("en_US"));
                    nsrmcMap.put(orgId, Pair.of(zhName, usName));
                }
            }
        }
        return nsrmcMap;
    }

    /**
     * Maps each registerplace org to the country of its taxation system, skipping mains with no
     * system; a later main for the same org overwrites an earlier one.
     */
    public static Map<Long, Long> getCountryIdMap(List<DynamicObject> taxMains) {
        Map<Long, Long> countryIdMap = new HashMap<>(8);
        if (taxMains == null || taxMains.size() == 0) {
            return countryIdMap;
        }
        //过滤注册地
        List<DynamicObject> registerplace = taxMains.stream().filter(p -> p.getBoolean("registerplace")).collect(Collectors.toList());
        for (DynamicObject dynamicObject : registerplace) {
            long orgId = dynamicObject.getLong("orgid.id");
            if (dynamicObject.get("taxationsys") != null) {
                Long countryid = dynamicObject.getLong("taxationsys.countryid.id");
                countryIdMap.put(orgId, countryid);
            }
        }
        return countryIdMap;
    }


    /**
     * Maps each registerplace org to its registered currency id, only when that currency is set.
     */
    public static Map<Long, Long> getZcBzList(List<DynamicObject> taxMains) {
        HashMap<Long, Long> zcBzMap = new HashMap<>(8);
        if (taxMains == null || taxMains.size() == 0) {
            return zcBzMap;
        }
        //过滤注册地
        List<DynamicObject> registerplace = taxMains.stream().filter(p -> p.getBoolean("registerplace")).collect(Collectors.toList());
        for (DynamicObject taxMain : registerplace) {
            long orgId = taxMain.getLong("orgid.id");
            if (taxMain.get("registeredcurrency") != null) {
                long registeredcurrency = taxMain.getLong("registeredcurrency.id");
                zcBzMap.put(orgId, registeredcurrency);
            }
        }
        return zcBzMap;
    }

    /**
     * Unlike the other helpers, the capital is put even when null, so the org key can be present
     * with a null value.
     */
    public static Map<Long, BigDecimal> getZczbJe(List<DynamicObject> taxMains) {
        HashMap<Long, BigDecimal> zczbJeMap = new HashMap<>(8);
        if (taxMains == null || taxMains.size() == 0) {
            return zczbJeMap;
        }
        //过滤注册地
        List<DynamicObject> registerplace = taxMains.stream().filter(p -> p.getBoolean("registerplace")).collect(Collectors.toList());
        for (DynamicObject dynamicObject : registerplace) {
            long orgId = dynamicObject.getLong("orgid.id");
            BigDecimal registeredCapital = dynamicObject.getBigDecimal("registeredcapital");
            zczbJeMap.put(orgId, registeredCapital);
        }
        return zczbJeMap;
    }

    /**
     * Maps each registerplace org to its customer id when set; fetchRuleValue uses only the
     * values, as one set.
     */
    public static Map<Long, Long> getAcctcustomerMap(List<DynamicObject> taxMains) {
        Map<Long, Long> acctcustomerMap = new HashMap<>(8);
        if (taxMains == null || taxMains.size() == 0) {
            return acctcustomerMap;
        }
        //过滤注册地
        List<DynamicObject> registerplace = taxMains.stream().filter(p -> p.getBoolean("registerplace")).collect(Collectors.toList());
        for (DynamicObject dynamicObject : registerplace) {
            long orgId = dynamicObject.getLong("orgid.id");
            if (dynamicObject.get("acctcustomer") != null) {
                Long acctcustomer = dynamicObject.getLong("acctcustomer.id");
                acctcustomerMap.put(orgId, acctcustomer);
            }
        }
        return acctcustomerMap;
    }

    /**
     * Maps each registerplace org to its supplier id when set; fetchRuleValue uses only the
     * values, as one set.
     */
    public static Map<Long, Long> getAcctsupplierMap(List<DynamicObject> taxMains) {
        Map<Long, Long> acctsupplierMap = new HashMap<>(8);
        if (taxMains == null || taxMains.size() == 0) {
            return acctsupplierMap;
        }
        //过滤注册地
        List<DynamicObject> registerplace = taxMains.stream().filter(p -> p.getBoolean("registerplace")).collect(Collectors.toList());
        for (DynamicObject dynamicObject : registerplace) {
            long orgId = dynamicObject.getLong("orgid.id");
            if (dynamicObject.get("acctsupplier") != null) {
                Long acctsupplier = dynamicObject.getLong("acctsupplier.id");
                acctsupplierMap.put(orgId, acctsupplier);
            }
        }
        return acctsupplierMap;
    }

    /**
     * Filters on the taxjurisdiction flag rather than registerplace, then maps each org to its
     * taxation system's country.
     */
    public static Map<Long, Long> getSsgxd(List<DynamicObject> taxMains) {
        Map<Long, Long> ssgxdCountryIdMap = new HashMap<>(8);
        if (taxMains == null || taxMains.size() == 0) {
            return ssgxdCountryIdMap;
        }
        //过滤源头征税地
        List<DynamicObject> taxJurisdictionMains = taxMains.stream().filter(p -> p.getBoolean("taxjurisdiction")).collect(Collectors.toList());
        for (DynamicObject dynamicObject : taxJurisdictionMains) {
            long orgId = dynamicObject.getLong("orgid.id");
            if (dynamicObject.get("taxationsys") != null) {
                Long countryid = dynamicObject.getLong("taxationsys.countryid.id");
                ssgxdCountryIdMap.put(orgId, countryid);
            }
        }
        return ssgxdCountryIdMap;
    }


    /**
     * 根据会计核算组织获取本位币
     */
    public static Long getAccountOrgBaseCurrency(Long accountOrg) {
        // Returns the baseCurrencyID entry of the org's accounting info, or -1 when that info is
        // empty or missing; if the entry itself is absent, the result is null.
        Map<String, Long> baseAccountingInfo = BaseDataServiceHelper.getBaseAccountingInfo(accountOrg);
        if (ObjectUtils.isNotEmpty(baseAccountingInfo)) {
            return baseAccountingInfo.get("baseCurrencyID");
        }
        return -1L;
    }

    public static QFilter getDateFilter(Date initStartDate, Date initEndDate) {
        // Matches both initial dates by exact equality; getAllOrgIds and recalInterValue use it to
        // select a period's records.
        return new QFilter("initstartdate", "=", initStartDate).and("initenddate", "=", initEndDate);
    }

    /**
     * 获取用户组织主体ids
     */
    public static List<Long> getOrgListHasPermissionAll() {
        // Asks for the tax-function orgs that the current user may view. The data is returned only
        // on success with a non-empty list; otherwise a new empty list is returned.
        TaxResult<List<Long>> listTaxResult = TaxcCombineDataServiceHelper.queryOrgIdByViewWithPerm(RequestContext.get().getCurrUserId(), OrgFuncEnum.TAX.getNumber(), true);
        if (listTaxResult.isSuccess() && !kd.bos.orm.util.CollectionUtils.isEmpty(listTaxResult.getData())) {
            return listTaxResult.getData();
        }
        return new ArrayList<>(8);
    }

    public static void recalInterValue(List<Long> neworgList, Date initStartDate, Date initEndDate) {
        // Re-fetches only the getIsNeed items for every record of the period whose datagenermethod
        // is not SGLR. It forces a re-fetch with record type CXQS, so stored adjust amounts carry
        // over. Records of orgs in neworgList are skipped.
        DynamicObjectCollection dyoList = QueryServiceHelper.query("ictm_member_settle", "id,org,datagenermethod,startdate,enddate", getDateFilter(initStartDate, initEndDate).and(new QFilter("datagenermethod", "!=", IctmEntityConstant.SGLR)).toArray());
        List<Long> orgIds = dyoList.stream().map(m -> m.getLong("org")).distinct().collect(Collectors.toList());
        // Because orgIds already come from this period's records, the union adds the orgs of SGLR
        // records, so the customer and supplier maps cover every record of the period.
        List<Long> allOrgIds = getAllOrgIds(initStartDate, initEndDate, orgIds);
        List<DynamicObject> allTaxMains = IctmTaxMainCommonBusiness.getAllTaxMainByOrgId(allOrgIds);
        Map<Long, Long> acctcustomerMap = getAcctcustomerMap(allTaxMains);
        Map<Long, Long> acctsupplierMap = getAcctsupplierMap(allTaxMains);
        // Exchange schemes are fetched only for the orgs of non-SGLR records, which are the only
        // ones converted below.
        Map<Long, Object> exchangeMap = SystemParamUtil.getAppParameterBatch("ictm", "exchange", orgIds);
        DynamicObject[] dbDataList = BusinessDataServiceHelper.load(dyoList.stream().map(p -> p.getLong("id")).toArray(Long[]::new), EntityMetadataCache.getDataEntityType("ictm_member_settle"));
        // An empty org list means related parties are matched only against orgs already stored for
        // the period.
        Set<Long> relatedPartyIds = queryRelatedPartyIds(initStartDate, initEndDate, new ArrayList<>());
        for (DynamicObject dyo : dyoList) {
            // Each record is paired with its fully loaded copy by id through a linear scan;
            // records that did not load are skipped.
            DynamicObject bwbDyoFromDb = Arrays.stream(dbDataList).filter(p -> p.getLong("id") == dyo.getLong("id")).findFirst().orElse(null);
            if (bwbDyoFromDb == null) {
                continue;
            }
            // neworgList must not be null.
            if (neworgList.contains(dyo.getLong("org"))) {
                continue;
            }
            fetchRuleValue(bwbDyoFromDb, initStartDate, initEndDate, acctcustomerMap, acctsupplierMap, relatedPartyIds, Boolean.TRUE, Boolean.TRUE, RecordTypeEnum.CXQS);
            setCnyField(exchangeMap, bwbDyoFromDb.getLong("org.id"), bwbDyoFromDb, initStartDate, initEndDate);
            // Each record is saved on its own, so records saved earlier stay saved if a later save
            // fails.
            SaveServiceHelper.save(new DynamicObject[]{bwbDyoFromDb});
        }

    }
}
