/*
 * Adjusts which cells of a declaration template are locked, based on the data currently shown.
 * parseTemplateByCurrentData indexes the template's dimension cells by cell key (dimension
 * id#field, the same keys showData uses), building one map for fixed rows and one for dynamic
 * rows. It then hands these maps and showData to one helper per sheet, which change lock state in
 * place and return nothing. Fixed-row helpers set the lock on the cell's existing style.
 * Dynamic-row helpers go through setDynamicRowCellLocked, which swaps in a copied style instead.
 */
package kd.taxc.ictm.business.declarereport.extension;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.DeclareReportTemplateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Style;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.ictm.business.fetchdata.IctmDraftGlobalDynRowListFetchBusiness;
import kd.taxc.ictm.business.relatedparty.RelatedPartyBusiness;
import kd.taxc.ictm.business.taxmain.IctmTaxMainCommonBusiness;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.enums.DeclareReportDynRowEnum;
import kd.taxc.ictm.common.enums.FillFormCatalogEnum;
import kd.taxc.ictm.common.util.DateUtils;

/**
 * @Description:申报表模板微调接口实现类
 */
public class IctmDeclareReportTemplateServiceImpl implements DeclareReportTemplateService {

    /**
     * 设置单元格锁定
     *
     * @param template      模版属性信息
     * @param requestModel  申报请求vo
     * @param responseModel 申报响应vo
     * @param entityField   实体字段信息
     * @param showData      申报取数数据
     * @return 申报表模板信息
     */
    @Override
    public TemplateVo parseTemplateByCurrentData(TemplateVo template, DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, EntityField> entityField, Map<String, String> showData) {
        // 固定行列维度单元格map<维度id#字段，cell>
        Map<String, Cell> fixCellMap = template.getTemplate().stream()
                .flatMap(p -> p.getRowList().stream()
                        .flatMap(t -> t.stream()))
                .filter(t -> t.isDimensionCell())
                .collect(Collectors.toMap(k -> k.getCellKey(), v -> v));

        // 填报目录
        setFillFormCatalogLockCell(fixCellMap, requestModel);

        // 报告企业信息表
        setReportingEnterpriseInfoLockCell(fixCellMap, showData, requestModel);

        // 动态行维度单元格map<维度id#字段，cell>
        Map<String, List<List<Cell>>> dynamicRowMap = template.getDynamicRow();
        // As with the fixed map, Collectors.toMap throws IllegalStateException if two dimension
        // cells share a key, so keys must be unique across all dynamic row groups together.
        Map<String, Cell> dynamicRowCellMap = dynamicRowMap.values().stream()
                .flatMap(p -> p.stream()
                        .flatMap(t -> t.stream()))
                .filter(t -> t.isDimensionCell())
                .collect(Collectors.toMap(k -> k.getCellKey(), v -> v));

        // 关联关系表
        setRelatedRelationshipLockCell(dynamicRowCellMap, showData);

        // 注入或抽出资金信息表
        setFundsInflowOrOutflowLockCell(dynamicRowCellMap, showData);

        // 企业权益投资表
        setEquityInvestmentLockCell(fixCellMap, showData);

        return template;
    }

    /**
     * 填报目录：非控股企业时锁定国别报告填报单元格
     */
    private void setFillFormCatalogLockCell(Map<String, Cell> fixCellMap, DeclareRequestModel requestModel) {
        // Holding status is checked as of the request's skssqz value, converted by
        // DateUtils.stringToDate. A holding company leaves the catalog untouched; otherwise the
        // country-report cell is locked.
        if (IctmTaxOrgCommonBusiness.isHoldingCompany(requestModel.getOrgId(), DateUtils.stringToDate(requestModel.getSkssqz()))) {
            return;
        }
        fixCellMap.get(FillFormCatalogEnum.COUNTRY_REPORT_FORM_FILL.getCellKey()).getStyle().setLocked(true);
    }

    /**
     * 报告企业信息表：
     * 1.注册地址、经营地址国家（地区）不是境内时，锁定对应的省份、城市字段；
     * 2.注册地所在税制为中国时，锁定登记注册类型及核定征收相关字段；
     * 3.非上市公司时，锁定股票代码和证券交易所字段；
     * 4.股东类型为空或为指定类型时，锁定该股东的登记注册类型字段。
     */
    private void setReportingEnterpriseInfoLockCell(Map<String, Cell> fixCellMap, Map<String, String> showData, DeclareRequestModel requestModel) {
        // Base-data fields in showData hold ids as strings. A non-empty country value is parsed as
        // long and compared with domesticCountryIds. An empty value leaves the province and city
        // cells as they are, and a non-numeric value throws NumberFormatException.
        String registerAddressCountry = showData.get("bgqyxxb_zcdzgjdq#bgqyxxb_zcdzgjdql");
        if (StringUtils.isNotEmpty(registerAddressCountry)) {
            if (IctmDraftGlobalDynRowListFetchBusiness.domesticCountryIds.stream().noneMatch(p -> p.longValue() == Long.parseLong(registerAddressCountry))) {
                // 注册地址国家（地区）不是国内
                fixCellMap.get("bgqyxxb_zcdzsf#bgqyxxb_zcdzsfl").getStyle().setLocked(true);
                fixCellMap.get("bgqyxxb_zcdzdjs#bgqyxxb_zcdzdjsl").getStyle().setLocked(true);
            }
        }

        String businessAddressCountry = showData.get("bgqyxxb_jydzgjdq#bgqyxxb_jydzgjdql");
        if (StringUtils.isNotEmpty(businessAddressCountry)) {
            if (IctmDraftGlobalDynRowListFetchBusiness.domesticCountryIds.stream().noneMatch(p -> p.longValue() == Long.parseLong(businessAddressCountry))) {
                // 经营地址国家（地区）不是国内
                fixCellMap.get("bgqyxxb_jydzsf#bgqyxxb_jydzsfl").getStyle().setLocked(true);
                fixCellMap.get("bgqyxxb_jydzdjs#bgqyxxb_jydzdjsl").getStyle().setLocked(true);
            }
        }

        DynamicObject registerAreaTaxMain = IctmTaxMainCommonBusiness.getRegisterAreaTaxMainByOrgId(requestModel.getOrgId());
        // The registration-type and syhjzd cells are locked only when a tax main is found for the
        // org and its taxationsys.id equals the CHN mapping id. A null result skips this step.
        if (registerAreaTaxMain != null && registerAreaTaxMain.getLong("taxationsys.id") == TaxationsysMappingEnum.CHN.getId()) {
            // 注册地址所在境内
            fixCellMap.get("bgqyxxb_djzclx#bgqyxxb_djzclxl").getStyle().setLocked(true);
            fixCellMap.get("bgqyxxb_djzclx#bgqyxxb_djzclxl").getStyle().setLocked(true);
            // 核定征收相关字段置灰
            fixCellMap.get("bgqyxxb_syhjzd#bgqyxxb_syhjzdl").getStyle().setLocked(true);
        }
        String isListedCompany = showData.get("bgqyxxb_ssgs#bgqyxxb_ssgsl");
        // Only an explicit "0" locks the stock code and exchange cells; an empty value or any
        // other value leaves them unlocked.
        if (StringUtils.isNotEmpty(isListedCompany) && "0".equals(isListedCompany)) {
            fixCellMap.get("bgqyxxb_ssgpdm#bgqyxxb_ssgpdml").getStyle().setLocked(true);
            fixCellMap.get("bgqyxxb_ssjys#bgqyxxb_ssjysl").getStyle().setLocked(true);
        }
        // 股东类型为空或为指定类型的行，登记注册类型置灰
        for (int i = 1; i <= 5; i++) {
            // The five shareholder rows use the suffixes 1 to 5 on the row dimension.
            // baseDataValueIsEmpty is checked first, so null, "" and "0" lock the row without
            // reaching Long.parseLong. Any other value is parsed and compared with the single
            // listed id.
            String shareHolderType = showData.get("bgqyxxb_qygdxx" + i + "#bgqyxxb_qygdxxgdlx");
            if (baseDataValueIsEmpty(shareHolderType)
                    || Long.parseLong(shareHolderType) == 1899377451617086465L) {
                fixCellMap.get("bgqyxxb_qygdxx" + i + "#bgqyxxb_qygdxxdjzclx").getStyle().setLocked(true);
            }
        }
    }

    /**
     * 关联关系表：
     * 1.关联方已被交易表或注资抽资表引用时，锁定关联方且不允许删除该行；
     * 2.关联方类型不属于指定类型或国家（地区）为境内时，锁定证件种类和纳税人识别号；
     * 3.关联方为空时，锁定起始日期和截止日期。
     */
    private void setRelatedRelationshipLockCell(Map<String, Cell> dynamicRowCellMap, Map<String, String> showData) {
        // relatedPartyIds gathers every non-empty, non-"0" party id chosen on the six transaction
        // sheets and the two funds sheets, repeats included. A relationship row whose party
        // appears here counts as referenced.
        DeclareReportDynRowEnum declareReportDynRowEnum = DeclareReportDynRowEnum.RELATED_RELATIONSHIP_DYN_ROW;

        // 交易表中已选择的关联方
        List<Long> relatedPartyIds = showData.entrySet().stream()
                .filter(p -> !baseDataValueIsEmpty(p.getValue())
                        && (isTransFormRelatedPartyCellKey(p.getKey())
                        // 注资抽资信息表中已选择的关联方
                        || isFundsInflowOrOutflowRelatedPartyCellKey(p.getKey())))
                .map(p -> Long.parseLong(p.getValue()))
                .collect(Collectors.toList());
        // key:关联方所在行其中一列的dimId#字段id,value:关联方id
        Map<String, Long> relatedRelationshipRelatedParty = showData.entrySet().stream()
                .filter(p -> isRelatedRelationshipRelatedPartyCellKey(p.getKey()))
                .collect(Collectors.toMap(k -> k.getKey(),
                        v -> StringUtils.isEmpty(v.getValue()) ? 0L : Long.parseLong(v.getValue())));
        // Each entry is one relationship row's party cell, with an empty value mapped to 0 by the
        // collector above. Because empty and "0" values were left out of relatedPartyIds, an
        // unselected party here is not matched by unselected cells elsewhere.
        for (Map.Entry<String, Long> entry : relatedRelationshipRelatedParty.entrySet()) {
            // The prefix is the key up to and including its last '#'; for example, "R#C" gives
            // "R#". Appending a column field to it addresses another cell of the same row.
            String dynRowCellKeyPrefix = entry.getKey().substring(0, entry.getKey().lastIndexOf("#") + 1);
            // 先解锁关联方单元格
            setDynamicRowCellLocked(dynamicRowCellMap.get(entry.getKey()), Boolean.FALSE);

            // 关联方已被其他表引用时锁定
            if (relatedPartyIds.stream().anyMatch(p -> p.longValue() == entry.getValue().longValue())) {
                // Each cell in this loop is first unlocked and then locked only if its rule holds,
                // so the outcome depends on current data rather than on the template's own lock.
                // Referenced rows also get delete disabled on the row-index cell, which must exist
                // in the map.
                setDynamicRowCellLocked(dynamicRowCellMap.get(entry.getKey()), Boolean.TRUE);
                // 不能删除行
                dynamicRowCellMap.get(dynRowCellKeyPrefix + declareReportDynRowEnum.getRowIndexColDimension()).setDisabledelrow(true);
            }
            dynRowCellKeyPrefix = entry.getKey().substring(0, entry.getKey().lastIndexOf("#") + 1);
            // 取关联方类型及国家（地区）
            long relatedPartyTypeId = StringUtils.isEmpty(showData.get(dynRowCellKeyPrefix + "glgxb_glflxl")) ? 0L
                    : Long.parseLong(showData.get(dynRowCellKeyPrefix + "glgxb_glflxl"));

            long countryId = StringUtils.isEmpty(showData.get(dynRowCellKeyPrefix + "glgxb_gjdql")) ? 0L
                    : Long.parseLong(showData.get(dynRowCellKeyPrefix + "glgxb_gjdql"));
            // An empty party type or country is read as 0. Type 0 matches neither listed type id,
            // so a row with no type always gets its certificate-type and taxpayer-id cells locked.
            setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_zjzll"), Boolean.FALSE);
            setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_nsrsbhhsfzjhml"), Boolean.FALSE);
            // 关联方类型不属于指定类型或国家（地区）为境内时置灰
            if (Stream.of(1899377451617086464L, 1899377451617086466L).noneMatch(p -> p.longValue() == relatedPartyTypeId)
                    || IctmDraftGlobalDynRowListFetchBusiness.domesticCountryIds.stream().anyMatch(p -> p.longValue() == countryId)) {
                setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_zjzll"), Boolean.TRUE);

                setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_nsrsbhhsfzjhml"), Boolean.TRUE);
            }

            // 取关联方
            String relatedPartyValue = showData.get(dynRowCellKeyPrefix + declareReportDynRowEnum.getRelatedPartyColDimension());
            // 关联方为空时，起始日期和截止日期置灰
            setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_qsrql"), Boolean.FALSE);
            setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_jzrql"), Boolean.FALSE);
            // Both date cells were unlocked above and are relocked when the party value is null,
            // empty or "0".
            if (baseDataValueIsEmpty(relatedPartyValue)) {
                setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_qsrql"), Boolean.TRUE);
                setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_jzrql"), Boolean.TRUE);
            }
        }
    }

    /**
     * 注入或抽出资金信息表：关联方所在地区为境内时锁定境外金额列，否则锁定境内金额列
     */
    private void setFundsInflowOrOutflowLockCell(Map<String, Cell> dynamicRowCellMap, Map<String, String> showData) {
        // Only non-empty party values from the inflow and outflow funds rows are kept, parsed as
        // long and keyed by their full cell key. A non-numeric value throws NumberFormatException.
        Map<String, Long> relatedPartyCellMap = showData.entrySet().stream()
                .filter(p -> isFundsInflowOrOutflowRelatedPartyCellKey(p.getKey())
                        && StringUtils.isNotEmpty(p.getValue()))
                .collect(Collectors.toMap(k -> k.getKey(), v -> Long.parseLong(v.getValue())));
        List<Long> relatedPartyIds = relatedPartyCellMap.values().stream().collect(Collectors.toList());
        // All parties are loaded in one getDataByIds call and indexed by id; Collectors.toMap
        // requires each returned record to have a distinct id.
        Map<Long, DynamicObject> relatedPartyMap = Arrays.stream(RelatedPartyBusiness.getDataByIds(relatedPartyIds, RelatedPartyBusiness.COMMON_SELECT_FIELDS))
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v));

        for (Map.Entry<String, Long> relatedPartyCellEntry : relatedPartyCellMap.entrySet()) {
            DynamicObject relatedParty = relatedPartyMap.get(relatedPartyCellEntry.getValue());
            // A party id with no loaded record leaves both amount cells of that row untouched.
            if (relatedParty == null) {
                continue;
            }
            String cellKeyPrefix = relatedPartyCellEntry.getKey().substring(0, relatedPartyCellEntry.getKey().lastIndexOf("#") + 1);
            setDynamicRowCellLocked(dynamicRowCellMap.get(cellKeyPrefix + "glrrandrczjb_jwgljyjelx"), Boolean.FALSE);
            setDynamicRowCellLocked(dynamicRowCellMap.get(cellKeyPrefix + "glrrandrczjb_jngljyjelx"), Boolean.FALSE);
            // After both amount cells are unlocked, one is relocked. The foreign-amount cell is
            // relocked when the party's area.id is in domesticCountryIds; otherwise the
            // domestic-amount cell is.
            if (IctmDraftGlobalDynRowListFetchBusiness.domesticCountryIds.contains(relatedParty.getLong("area.id"))) {
                // 关联方在境内，境外金额列置灰
                setDynamicRowCellLocked(dynamicRowCellMap.get(cellKeyPrefix + "glrrandrczjb_jwgljyjelx"), Boolean.TRUE);
            } else {
                // 境内金额列置灰
                setDynamicRowCellLocked(dynamicRowCellMap.get(cellKeyPrefix + "glrrandrczjb_jngljyjelx"), Boolean.TRUE);
            }
        }
    }

    /**
     * 企业权益投资表：前五大股东行的股东名称、股东类型或国家（地区）为默认值时，锁定该行的金额字段
     */
    private void setEquityInvestmentLockCell(Map<String, Cell> fixCellMap, Map<String, String> showData) {
        // Top-five shareholder rows are keyed as this prefix plus 1 to 5. For example, row 2's
        // amount cell is qyxtzb_qyxtzgxhlfpgtop5gd_2#qyxtzb_gxhlje.
        String rowDimensionPrefix = "qyxtzb_qyxtzgxhlfpgtop5gd_";
        Map<String, String> colDimensionDefaultValueMap = new HashMap<>(3);
        colDimensionDefaultValueMap.put("qyxtzb_gdmc", "");
        colDimensionDefaultValueMap.put("qyxtzb_gdlx", "0");
        colDimensionDefaultValueMap.put("qyxtzb_gjdq", "0");
        for (int i = 1; i <= 5; i++) {
            boolean isLocked = false;
            for (Map.Entry<String, String> colDimensionDefaultValueEntry : colDimensionDefaultValueMap.entrySet()) {
                // A row is locked when any of the three columns equals its default: an empty name,
                // or a type or country of "0". A missing key yields null, which matches no
                // default, so absent rows stay unlocked. For name "ABC" and type "0", the type
                // match locks the row.
                if (colDimensionDefaultValueEntry.getValue().equals(showData.get(rowDimensionPrefix + i + "#" + colDimensionDefaultValueEntry.getKey()))) {
                    isLocked = true;
                    break;
                }
            }
            if (isLocked) {
                fixCellMap.get(rowDimensionPrefix + i + "#" + "qyxtzb_gxhlje").getStyle().setLocked(true);
            }
        }
    }

    /**
     * Returns true when the key starts with one of six transaction sheets' row prefixes ending in
     * _h and ends with that same sheet's party column field. Since && binds tighter than ||, each
     * prefix pairs only with its own suffix.
     */
    private boolean isTransFormRelatedPartyCellKey(String cellKey) {
        // 关联方维度id#关联方列维度id
        return cellKey.startsWith("yxzcsyqjyb_h") && cellKey.endsWith("yxzcsyqjyb_glfmcl")
                || cellKey.startsWith("wxzcsyqjyb_h") && cellKey.endsWith("wxzcsyqjyb_glfmcl")
                || cellKey.startsWith("yxzcshiyqjyb_h") && cellKey.endsWith("yxzcshiyqjyb_glfmcl")
                || cellKey.startsWith("wxzcshiyqjyb_h") && cellKey.endsWith("wxzcshiyqjyb_glfmcl")
                || cellKey.startsWith("jrzcjyb_h") && cellKey.endsWith("jrzcjyb_glfmcl")
                || cellKey.startsWith("gllwb_h") && cellKey.endsWith("gllwb_glfmcl");
    }

    /**
     * Matches party cells of the inflow and outflow funds dynamic rows, using each enum's row
     * dimension as prefix and its party column as suffix.
     */
    private boolean isFundsInflowOrOutflowRelatedPartyCellKey(String cellKey) {
        DeclareReportDynRowEnum inFlowFundsDynRow = DeclareReportDynRowEnum.INCORPORATING_FUNDS_DYN_ROW;
        DeclareReportDynRowEnum outFlowFundsDynRow = DeclareReportDynRowEnum.FINANCING_FUNDS_DYN_ROW;
        return cellKey.startsWith(inFlowFundsDynRow.getDynRowDimension()) && cellKey.endsWith(inFlowFundsDynRow.getRelatedPartyColDimension())
                || cellKey.startsWith(outFlowFundsDynRow.getDynRowDimension()) && cellKey.endsWith(outFlowFundsDynRow.getRelatedPartyColDimension());
    }

    private boolean isRelatedRelationshipRelatedPartyCellKey(String cellKey) {
        DeclareReportDynRowEnum declareReportDynRowEnum = DeclareReportDynRowEnum.RELATED_RELATIONSHIP_DYN_ROW;
        return cellKey.startsWith(declareReportDynRowEnum.getDynRowDimension()) && cellKey.endsWith(declareReportDynRowEnum.getRelatedPartyColDimension());
    }

    /**
     * 判断基础数据值是否为空或为"0"
     *
     * @param value 值
     * @return true/false
     */
    private boolean baseDataValueIsEmpty(String value) {
        return StringUtils.isEmpty(value) || "0".equals(value);
    }

    /**
     * A null cell or style is ignored, so dynamic-row keys missing from the map cause no error,
     * unlike the direct get calls on fixed cells.
     */
    private void setDynamicRowCellLocked(Cell cell, Boolean locked) {
        if (cell == null || cell.getStyle() == null) {
            return;
        }

        // When the style already holds the requested value, nothing is copied. A null current lock
        // never equals the Boolean argument, so it always gets written.
        if (locked.equals(cell.getStyle().getLocked())) {
            return;
        }

        // 复制样式后再修改，避免影响共用同一样式的其他单元格
        Style style = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(cell.getStyle()), Style.class);
        style.setLocked(locked);
        cell.setStyle(style);
    }
}
