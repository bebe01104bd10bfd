/*
 * Runs the shared-scheme card form, scoping the schemes, their org rows and the pickers to the
 * orgs the current user is permitted to use. At page load the permitted org ids are cached as one
 * comma-joined string. getSharingSchemeData, loadSharingOrgData, beforeDoOperation and
 * getDbCompareSharingOrgId read that cache back. A change to the head create-org field copies its
 * name into the selected card and resets the card's rules, unless a one-shot page-cache flag shows
 * the change came from switching cards. Before a save, org rows hidden from the user are merged
 * back from the database, and checkSaveDataBeforeSave then rejects duplicate names, empty rows,
 * clashing rules and org/rule overlaps with other schemes.
 */
package kd.taxc.ictm.formplugin.basicsetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.ictm.business.sharingscheme.SharingSchemeBusiness;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.common.enums.AccessConfigFetchRuleEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 共享方案单据界面
 */
public class SharingSchemePlugin extends SharingSchemeBasePlugin {

    /**
     * Key of the head create-org basedata field, and also the property read from a stored scheme
     * in setSharingSchemeOtherFieldValue and switchSharingSchemeRestoreData.
     */
    private static final String FIELD_CREATE_ORG_SIGN = "createorg";
    /**
     * Card field holding the create-org name as plain text; it feeds the dataset row and the fuzzy
     * search rather than the basedata field.
     */
    private static final String CARD_FIELD_CREATE_ORG_SIGN = "carcreateorg";
    /**
     * Card field holding the create-org id; setSelectSharingSchemeOtherFieldValue reads it back to
     * restore the head field when a card is selected.
     */
    private static final String CARD_FIELD_CREATE_ORG_ID_SIGN = "createorgid";

    // 因为更新卡片方案创建组织名称时会触发创建组织字段的值更改，防止触发propertyChanged()并且重复设置卡片创建组织名称字段值
    private static final String CACHE_CREATE_ORG_CHANGE_BY_SWITCH_CARD_KEY = "notChangeCreateOrg";

    /**
     * Page-cache key for the comma-joined ids of the user's permitted orgs, written once in
     * beforeLoadPageData and parsed by getUserPermissionOrgIds.
     */
    private static final String CACHE_USER_PERMISSION_ORG_IDS_KEY = "userPermissionOrgIds";

    @Override
    public void registerListener(EventObject e) {
        // The base call runs first so the listeners the parent registers are kept, then this
        // plugin also hears F7 selection on the create-org field.
        super.registerListener(e);
        BasedataEdit createOrgEdit = this.getControl(FIELD_CREATE_ORG_SIGN);
        createOrgEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        // Only the create-org picker is narrowed here; other pickers keep whatever the base method
        // added.
        if (StringUtil.equalsIgnoreCase(event.getProperty().getName(), FIELD_CREATE_ORG_SIGN)) {
            List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcMainOrgIdByIsTaxpayerWithPerm(null);
            QFilter filter;
            // An empty permission list is not turned into an empty "in" filter; a fixed id filter
            // takes its place, as the existing note describes.
            if (orgIds.isEmpty()) {
                // 没有权限的归属组织用户看到空值
                filter = new QFilter("id", "=", 0L);
            } else {
                filter = new QFilter("id", "in", orgIds);
            }
            event.getCustomQFilters().add(filter);
        }
    }

    @Override
    protected void beforeLoadPageData() {
        // The cache must be filled before data loads, because getSharingSchemeData and the other
        // readers call getUserPermissionOrgIds and expect the key to be present.
        initialUserPermissionOrgIds();
    }

    /**
     * 初始化界面缓存该用户权限下的所有归属组织id
     */
    private void initialUserPermissionOrgIds() {
        // An empty permission set joins to an empty string, which getUserPermissionOrgIds turns
        // back into an empty set.
        Set<String> userPermissionOrgIds = IctmTaxOrgCommonBusiness.getTaxcMainOrgIdByIsTaxpayerWithPerm(null).stream()
            .map(Object::toString).collect(Collectors.toSet());
        this.getPageCache().put(CACHE_USER_PERMISSION_ORG_IDS_KEY, String.join(",", userPermissionOrgIds));
    }

    /**
     * 获取缓存中该用户权限下的所有归属组织id
     *
     * @return 设置后的用户权限组织
     */
    private Set<Long> getUserPermissionOrgIds() {
        // Parses the cached string back into ids, e.g. "101,205" becomes {101, 205}; splitting an
        // empty string yields one empty token, which the isNotEmpty filter drops. Relies on
        // initialUserPermissionOrgIds having stored the key first.
        return Arrays.stream(this.getPageCache().get(CACHE_USER_PERMISSION_ORG_IDS_KEY).split(","))
            .filter(StringUtils::isNotEmpty)
            .map(Long::parseLong)
            .collect(Collectors.toSet());
    }

    /**
     * 获取用户权限组织下的共享方案
     *
     * @return 共享方案数据
     */
    @Override
    protected DynamicObject[] getSharingSchemeData() {
        Set<Long> userPermissionOrgIds = this.getUserPermissionOrgIds();

        QFilter filter;
        // With no permitted orgs, a create-org id filter of 0 is used instead of an empty "in"
        // list.
        if (CollectionUtils.isEmpty(userPermissionOrgIds)) {
            filter = new QFilter("createorg.id", "=", 0L);
        } else {
            // A scheme is visible when its create org is permitted or when any of its org rows is,
            // so a scheme created elsewhere still shows if it shares a permitted org.
            filter = new QFilter("createorg.id", "in", userPermissionOrgIds)
                .or("orgentity.org.id", "in", userPermissionOrgIds);
        }
        // Ids are fetched first with the permission filter, then the schemes are loaded in full by
        // those ids.
        final Collection<Long> sharingSchemeIds =
            SharingSchemeBusiness.getDataId(new QFilter[]{filter});
        return SharingSchemeBusiness.getData(new QFilter[]{new QFilter("id", "in", sharingSchemeIds)});
    }

    /**
     * 设置共享方案除法人及适用组织外的其他字段属性值
     *
     * @param sharingScheme 共享方案实体对象
     * @param schemeRowIndex 所在行索引（从0开始）
     */
    @Override
    protected void setSharingSchemeOtherFieldValue(DynamicObject sharingScheme, int schemeRowIndex) {
        // The head create-org field reflects one scheme, the one at row 0; every row still gets
        // its own create-org id and name in the card fields below.
        if (schemeRowIndex == 0) {
            this.getModel().setValue(FIELD_CREATE_ORG_SIGN,
                ((DynamicObject)sharingScheme.get(FIELD_CREATE_ORG_SIGN)).get("id"));
        }
        // The id goes to the hidden card field and the name to the text field, so later card
        // switches can restore the head field from the id.
        this.getModel().setValue(CARD_FIELD_CREATE_ORG_ID_SIGN,
            ((DynamicObject)sharingScheme.get(FIELD_CREATE_ORG_SIGN)).get("id"), schemeRowIndex);
        this.getModel().setValue(CARD_FIELD_CREATE_ORG_SIGN,
            ((DynamicObject)sharingScheme.get(FIELD_CREATE_ORG_SIGN)).get("name"), schemeRowIndex);
    }

    /**
     * 设置共享规则除法人及适用组织外的其他字段属性值
     *
     * @param sharingRule 共享规则实体对象
     * @param ruleRowIndex 所在行索引（从0开始）
     */
    @Override
    protected void setSharingRuleOtherFieldValue(DynamicObject sharingRule, int ruleRowIndex) {

    }

    /**
     * 加载共享组织数据
     *
     * @param orgCollection 共享组织集合
     */
    @Override
    protected void loadSharingOrgData(Collection<DynamicObject> orgCollection) {
        // Permission filter for org rows: with a non-empty set, rows of other orgs are skipped and
        // never shown; with an empty set every row is shown. Example: permitted {101}, rows for
        // orgs 101 and 300 give a single row for 101.
        Set<Long> userPermissionOrgIds = this.getUserPermissionOrgIds();
        for (DynamicObject orgObject : orgCollection) {
            // 权限控制，如果该用户没有该组织的权限则不显示
            if (CollectionUtils.isNotEmpty(userPermissionOrgIds) && userPermissionOrgIds.stream()
                .noneMatch(p -> p == orgObject.getDynamicObject("org").getLong("id"))) {
                continue;
            }
            // Each shown org gets a new entry row carrying the org and the stored org row id, and
            // then the hook for further fields runs on that row.
            int orgRowIndex = this.getModel().createNewEntryRow(DOCUMENT_SHARING_ORG_SIGN);
            this.getModel().setValue(BD_ORG_SIGN, orgObject.get("org"),
                orgRowIndex);
            this.getModel().setValue(FIELD_ORG_ID_SIGN, orgObject.get("id"),
                orgRowIndex);
            setSharingOrgOtherFieldValue(orgObject, orgRowIndex);
        }
    }

    /**
     * 设置共同事项组织除法人字段外的其他字段属性值
     *
     * @param sharingOrg 共同事项组织实体对象
     * @param orgRowIndex 所在行索引（从0开始）
     */
    @Override
    protected void setSharingOrgOtherFieldValue(DynamicObject sharingOrg, int orgRowIndex) {

    }

    /**
     * 获取实体字段名称及类型（对应实体扩展字段）
     *
     * @return 共享方案实体扩展字段名称及类型
     */
    @Override
    protected Map<String, DataType> getExtendFieldNameAndDataType() {
        // Declares one extra string column, createorg, for the scheme dataset.
        HashMap<String, DataType> result = new HashMap<>(1);
        result.put("createorg", DataType.StringType);
        return result;
    }

    /**
     * 设置DataSet共享方案对象除了法人、适用组织外的字段值属性
     *
     * @param rowValue 数据集行
     * @param sharingScheme 共享方案行对象
     */
    @Override
    protected void setDataSetRowValue(Object[] rowValue, DynamicObject sharingScheme) {
        // Writes the card's create-org name text, not its id, into slot 3 of the dataset row.
        rowValue[3] = sharingScheme.getString(CARD_FIELD_CREATE_ORG_SIGN);
    }

    /**
     * 根据模糊搜索条件，添加查询方案DataSet的Filter（对应实体扩展字段）
     *
     * @param filters 筛选项容器
     * @param searchText 模糊搜索匹配值
     */
    @Override
    protected void addExtendDataSetLikeFilter(List<QFilter> filters, String searchText) {
        // Adds a "like" match on createorg so a fuzzy search also hits the create-org column.
        filters.add(new QFilter("createorg", "like", searchText));
    }

    /**
     * 根据模糊搜索匹配值，添加针对实体扩展字段的模糊匹配筛选条件
     *
     * @param likeSearchText 模糊匹配值
     *
     * @return 模糊搜索筛选条件
     */
    @Override
    protected List<QFilter> getExtendLikeSearchFilter(String likeSearchText) {
        List<QFilter> filters = new ArrayList<>(1);
        // Same createorg "like" condition as addExtendDataSetLikeFilter, returned as a new
        // one-item list.
        filters.add(new QFilter("createorg", "like", likeSearchText));
        return filters;
    }

    /**
     * 属性值改变事件
     *
     * @param e 事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The base handler runs first; this method only reacts to the create-org field.
        super.propertyChanged(e);
        if (FIELD_CREATE_ORG_SIGN.equals(e.getProperty().getName())) {
            // 属性值改变是由于切换方案触发的，则不用对相关实体进行自动维护设置
            if (StringUtils.isNotEmpty(this.getPageCache().get(CACHE_CREATE_ORG_CHANGE_BY_SWITCH_CARD_KEY))) {
                this.getPageCache().remove(CACHE_CREATE_ORG_CHANGE_BY_SWITCH_CARD_KEY);
                return;
            }
            final int rowIndex = this.getCurSelectRowIndex();
            // The first change-set entry carries the new org; an empty value (org cleared) writes
            // an empty name into the selected card.
            Object newValue = e.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isEmpty(newValue)) {
                this.getModel().setValue(CARD_FIELD_CREATE_ORG_SIGN, "", rowIndex);
            } else {
                this.getModel().setValue(CARD_FIELD_CREATE_ORG_SIGN,
                    ((DynamicObject)newValue).getString("name"), rowIndex);
            }
            // 切换创建组织之后要把规则清空
            getModel().deleteEntryData(DOCUMENT_SHARING_RULE_SIGN);
            // Rules are tied to a create org (sharingRuleBeforeF7Select filters by it), so old
            // rules are dropped and a single blank rule row is left for new input.
            getModel().createNewEntryRow(DOCUMENT_SHARING_RULE_SIGN);
        }
    }

    /**
     * 设置共享方案其他固定信息值
     *
     * @param curSelectScheme 当前选中行的共享方案
     */
    @Override
    protected void setSelectSharingSchemeOtherFieldValue(DynamicObject curSelectScheme) {
        if (curSelectScheme == null) {
            // With no selected scheme the head field is set to id 0, leaving no create org.
            this.getModel().setValue(FIELD_CREATE_ORG_SIGN, 0L);
        } else {
            // 用创建组织id来更新创建组织
            if (curSelectScheme.getLong(CARD_FIELD_CREATE_ORG_ID_SIGN) != 0) {
                // The flag and setValue happen only when the head org differs from the card's id,
                // so the flag is put only when a setValue follows it.
                if (this.getModel().getValue(FIELD_CREATE_ORG_SIGN) == null
                    || ((DynamicObject)this.getModel().getValue(FIELD_CREATE_ORG_SIGN)).getLong("id")
                    != curSelectScheme.getLong(CARD_FIELD_CREATE_ORG_ID_SIGN)) {
                    this.getPageCache().put(CACHE_CREATE_ORG_CHANGE_BY_SWITCH_CARD_KEY, Boolean.TRUE.toString());
                    this.getModel().setValue(FIELD_CREATE_ORG_SIGN,
                        curSelectScheme.get(CARD_FIELD_CREATE_ORG_ID_SIGN));
                }
                // The head field is redrawn whenever the card has a create org, whether or not the
                // value was changed.
                this.getView().updateView(FIELD_CREATE_ORG_SIGN);
            }
        }
    }

    /**
     * 切换选中行前，用户权限锁定控件
     *
     * @param curSelectScheme 当前选中行的共享方案
     *
     * @return 是否未锁定控件
     */
    @Override
    protected boolean selectRowsChangeBeforeLockHandler(DynamicObject curSelectScheme) {
        // Returns true when no create org is set or when it is among the user's permitted taxpayer
        // orgs; otherwise locks the controls and returns false. Example: permitted [101, 205],
        // head org 300 gives lock and false.
        List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcOrgIdsByIsTaxpayerWithPerm();
        if (this.getModel().getValue(FIELD_CREATE_ORG_SIGN) == null) {
            return true;
        }
        long curSelectSchemeCreateOrg = ((DynamicObject)this.getModel().getValue(FIELD_CREATE_ORG_SIGN)).getLong("id");
        // Long.equals is called with the long id, which autoboxes, so the check compares values.
        if (orgIds.stream().noneMatch(orgId -> orgId.equals(curSelectSchemeCreateOrg))) {
            lockControl();
            return false;
        }
        return true;
    }

    /**
     * 锁定控件
     */
    @Override
    protected void lockControl() {
        // Disables the flex panel, save and delete, and the vectorap child of the selected card;
        // unLockControl enables the same set, so the two lists must stay in step.
        this.getView().setEnable(Boolean.FALSE, "flexdata", "save1", "delete1");
        CardEntry planCardEntry = this.getControl(DOCUMENT_SHARING_SCHEME_SIGN);
        planCardEntry.setChildEnable(Boolean.FALSE, this.getCurSelectRowIndex(), "vectorap");
    }

    /**
     * 解锁控件
     */
    @Override
    protected void unLockControl() {
        this.getView().setEnable(Boolean.TRUE, "flexdata", "save1", "delete1");
        CardEntry planCardEntry = this.getControl(DOCUMENT_SHARING_SCHEME_SIGN);
        planCardEntry.setChildEnable(Boolean.TRUE, this.getCurSelectRowIndex(), "vectorap");
    }

    /**
     * 根据共享方案id获取共享方案数据对象
     *
     * @param id 共享方案id
     *
     * @return 共享方案数据对象
     */
    @Override
    protected DynamicObject getSharingSchemeById(Long id) {
        // Loads one scheme by id; the save path uses it to fetch the stored copy for merging
        // hidden org rows.
        return SharingSchemeBusiness.queryDataById(id);
    }

    /**
     * 切换数据时各自设置非编辑控件信息
     *
     * @param curSharingScheme 当前选中的共享方案
     * @param dbSharingScheme 选中共享方案数据
     */
    @Override
    protected void switchSharingSchemeRestoreData(DynamicObject curSharingScheme, DynamicObject dbSharingScheme) {
        // Only the create-org name text is restored from the stored scheme into the card.
        curSharingScheme.set(CARD_FIELD_CREATE_ORG_SIGN, dbSharingScheme.getDynamicObject(FIELD_CREATE_ORG_SIGN).getString(
            "name"));
    }

    /**
     * 显示导入信息界面
     */
    @Override
    protected void showImportDataForm() {

    }

    /**
     * 显示导出信息界面
     */
    @Override
    protected void showExportDataForm() {

    }

    /**
     * 共同事项组织选择之前设置
     *
     * @param event 事件
     */
    @Override
    protected void sharingOrgBeforeF7Select(BeforeF7SelectEvent event) {
        // Builds the org picker for the selected card: permitted orgs minus the ones the card
        // already has. Example: permitted [101, 205, 300], card holds 205, so the picker offers
        // 101 and 300.
        final int curSelectRowIndex = this.getCurSelectRowIndex();
        DynamicObject curSelectData =
            this.getModel().getEntryEntity(DOCUMENT_SHARING_SCHEME_SIGN)
                .get(curSelectRowIndex);
        List<Long> curSelectDataOrgIds =
            curSelectData.getDynamicObjectCollection("orgentity").stream()
                .filter(org -> ObjectUtils.isNotEmpty(org))
                .map(org -> org.getLong("org.id"))
                .collect(Collectors.toList());
        List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcMainOrgIdByIsTaxpayerWithPerm(null);
        QFilter filter;
        if (orgIds.isEmpty()) {
            // 没有权限的归属组织用户看到空值
            filter = new QFilter("id", "=", 0L);
        } else {
            orgIds.removeAll(curSelectDataOrgIds);
            filter = new QFilter("id", "in", orgIds);
        }
        // 不能选择已选中的共同事项组织
        event.getCustomQFilters().add(filter);
    }

    /**
     * 共享规则设置之前设置
     *
     * @param event 事件
     */
    @Override
    protected void sharingRuleBeforeF7Select(BeforeF7SelectEvent event) {
        final int curSelectRowIndex = this.getCurSelectRowIndex();
        // A rule can only be picked once the create org is set, because the rule filter below
        // depends on it; without one, the picker is cancelled with an error.
        if (ObjectUtils.isEmpty(this.getModel().getValue(FIELD_CREATE_ORG_SIGN, curSelectRowIndex))) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择创建组织。", "SharingSchemePlugin_0",
                "taxc-ictm", new Object[0]));
            event.setCancel(true);
        } else {
            DynamicObject curSelectData =
                this.getModel().getEntryEntity(DOCUMENT_SHARING_SCHEME_SIGN)
                    .get(curSelectRowIndex);
            // Ids of rules already on the card, excluded below so the same rule cannot be added
            // twice.
            List<Long> curSelectDataRuleIds =
                curSelectData.getDynamicObjectCollection("ruleentity").stream()
                .filter(rule -> ObjectUtils.isNotEmpty(rule))
                .map(rule -> rule.getLong("rule.id")).collect(
                    Collectors.toList());
            // 必须选择改创建组织下的规则，而且不能选择已选中的共享规则
            List<QFilter> filters = new ArrayList<>(4);
            // Candidate rules must be enabled, of type GX, not already chosen, and belong to the
            // card's create org.
            filters.add(new QFilter("enable", "=", "1"));
            filters.add(new QFilter("ruletype", "=", "GX"));
            filters.add(new QFilter("id", "not in", curSelectDataRuleIds));
            filters.add(new QFilter("org.id", "=",
                ((DynamicObject)this.getModel().getValue(FIELD_CREATE_ORG_SIGN, curSelectRowIndex)).getLong(
                    "id")));
            // The custom filter list is replaced as a whole here, whereas the other pickers add to
            // it.
            event.setCustomQFilters(filters);
        }
    }

    /**
     * 删除共享方案
     *
     * @param sharingSchemeId 共享方案id
     */
    @Override
    protected void deleteSharingScheme(long sharingSchemeId) {
        // A scheme that no longer exists is ignored; otherwise its number is given back to the
        // code rule before the record is deleted, while the loaded object still holds that number.
        DynamicObject scheme = SharingSchemeBusiness.queryDataById(sharingSchemeId);
        if (scheme == null) {
            return;
        }
        ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
        codeRuleService.recycleNumber(IctmEntityConstant.ICTM_SHARING_SCHEME, scheme, null,
            scheme.getString("number"));

        SharingSchemeBusiness.deleteDataById(sharingSchemeId);
    }

    /**
     * 获取新增方案的编号
     *
     * @return 共享方案编号
     */
    @Override
    protected String getAddSharingSchemeNumber() {
        // A blank scheme object is passed only so the code rule service can read the next number
        // for the entity.
        DynamicObject newScheme = BusinessDataServiceHelper.newDynamicObject(IctmEntityConstant.ICTM_SHARING_SCHEME);
        ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
        return codeRuleService.readNumber(IctmEntityConstant.ICTM_SHARING_SCHEME, newScheme, null);
    }

    /**
     * 设置其他除了名称和编码以外的新增方案默认值
     */
    @Override
    protected void setAddSharingSchemeOtherDefaultValue() {
        // The context org is the default create org only if it is permitted; otherwise the first
        // permitted org is used, or id 0 when none is. Example: context 205, permitted [101, 300]
        // gives 101.
        long defaultSelectOrgId = RequestContext.get().getOrgId();
        List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcOrgIdsByIsTaxpayerWithPerm();
        // 如果当前归属组织在权限内，则默认选择，否者选择第一个有权限的组织
        if (!orgIds.contains(defaultSelectOrgId)) {
            defaultSelectOrgId = orgIds.isEmpty() ? 0 : orgIds.get(0);
        }
        int curSelectRowIndex = this.getCurSelectRowIndex();
        this.getModel().setValue(FIELD_CREATE_ORG_SIGN, defaultSelectOrgId, curSelectRowIndex);
        // Reads the create org back after setting it, to copy its name into the card field; id 0
        // (no permitted org) leaves no org and an empty name.
        Object createOrg = this.getModel().getValue(FIELD_CREATE_ORG_SIGN, curSelectRowIndex);
        this.getModel().setValue(CARD_FIELD_CREATE_ORG_SIGN,
            ObjectUtils.isEmpty(createOrg) ? "" : ((DynamicObject)createOrg).getString("name"), curSelectRowIndex);
    }

    /**
     * 操作之前
     *
     * @param args 操作事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The base handler runs first, so a cancel it sets stops the merge below.
        super.beforeDoOperation(args);
        // Only the "save" operation triggers the merge of hidden orgs, and not once it is cancelled.
        if (!args.isCancel() && args.getSource() instanceof Donothing && BTN_SAVE_OPERATE_CODE.equals(((Donothing)args.getSource()).getOperateKey())) {
            DynamicObject curSelectData =
                this.getModel().getEntryRowEntity(DOCUMENT_SHARING_SCHEME_SIGN, this.getCurSelectRowIndex());
            // A scheme with id 0 has never been stored, so there are no hidden org rows to merge.
            long schemeId = curSelectData.getLong("id");
            if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(schemeId) || schemeId == 0) {
                return;
            }
            // 查询数据库中的数据并把越权的共同事项组织拼到新数据中
            DynamicObject saveSchemeObject = this.getSharingSchemeById(schemeId);
            Set<Long> userPermissionOrgIds = this.getUserPermissionOrgIds();
            // With an empty permission set loadSharingOrgData showed every row, so nothing was
            // hidden and nothing needs merging.
            if (CollectionUtils.isEmpty(userPermissionOrgIds)) {
                return;
            }
            // 找到数据库中的越权组织和跟当前这笔数据都不重复的组织
            List<DynamicObject> nonPermissionSharingOrg = saveSchemeObject.getDynamicObjectCollection(
                "orgentity").stream()
                // 过查询数据库中没有权限的共同事项组织并且这些组织在新数据中是不存在重复的
                .filter(dbOrg -> !userPermissionOrgIds.contains(dbOrg.getLong("org.id"))
                    && curSelectData.getDynamicObjectCollection("orgentity")
                    .stream()
                    .noneMatch(pageOrg -> pageOrg.getLong("org.id")
                        == dbOrg.getLong("org.id")))
                .collect(Collectors.toList());
            // 放到当前页面上
            super.loadSharingOrgData(nonPermissionSharingOrg);
        }
    }

    /**
     * 保存数据前校验（判断方方案名是否重复，共享组织是否有重复的，共享规则是否是同一套）
     *
     * @param curSelectData 当前编辑中的数据
     *
     * @return 是否通过检验（否：还不能保存；是：可以保存）
     */
    @Override
    protected boolean checkSaveDataBeforeSave(DynamicObject curSelectData) {
        // The scheme name must be unique; when the scheme is already stored, its own record is
        // excluded from the check.
        QFilter filter = new QFilter("name", "=", curSelectData.getString("carname"));
        long schemeId = curSelectData.getLong("id");
        if (schemeId != 0) {
            filter.and("id", "!=", schemeId);
        }
        if (SharingSchemeBusiness.exists(new QFilter[]{filter})) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("名称重复，请修改。", "SharingSchemePlugin_1", "taxc-ictm",
                    new Object[0]));
            return false;
        }
        // 共享规则或共享组织为空的行不能保存
        if (curSelectData.getDynamicObjectCollection("ruleentity").stream().anyMatch(p -> p.getDynamicObject("rule") == null)
            || curSelectData.getDynamicObjectCollection("orgentity").stream().anyMatch(p -> p.getDynamicObject("org") == null)) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("共享规则和共享组织不能为空，请修改。", "SharingSchemePlugin_6", "taxc-ictm",
                    new Object[0]));
            return false;
        }

        DynamicObjectCollection ruleCollection = curSelectData.getDynamicObjectCollection(
            "ruleentity");
        // Rules are grouped by compositeGroupingByKey; any group with more than one rule is a
        // clash inside this scheme.
        Map<String, List<DynamicObject>> ruleMap = ruleCollection.stream()
            .map(rule -> rule.getDynamicObject("rule"))
            .collect(Collectors.groupingBy(this::compositeGroupingByKey));
        // 同一笔数据中主要要素相同的共享规则只能有一条
        StringJoiner joiner = new StringJoiner("；");
        for (Map.Entry<String, List<DynamicObject>> ruleEntry : ruleMap.entrySet()) {
            if (ruleEntry.getValue().size() > 1) {
                // 取规则中第一条的值
                DynamicObject firstRule = ruleEntry.getValue().get(0);
                // The message uses the first rule's project name and business name and lists the
                // numbers of every rule in the group.
                joiner.add(String.format(ResManager.loadKDString(
                    "针对“%1$s”：“%2$s”，存在复数规则“%3$s”，请修改。",
                    "SharingSchemePlugin_2", "taxc-ictm", new Object[0]),
                    firstRule.getDynamicObject("rulepurpose").getString("projectname"),
                    firstRule.getString("bizname"),
                    String.join(",", ruleEntry.getValue().stream().map(p -> p.getString("number"))
                        .collect(Collectors.toList()))));
            }
        }
        // Clashes inside the scheme are reported alone, before the checks against other schemes
        // run.
        if (StringUtils.isNotEmpty(joiner.toString())) {
            this.getView().showErrorNotification(joiner.toString());
            return false;
        }
        DynamicObjectCollection orgCollection =
            curSelectData.getDynamicObjectCollection("orgentity");
        // Org ids on this card; each is known to be non-null from the empty-row check above.
        List<Long> orgIds =
            orgCollection.stream().map(p -> p.getDynamicObject("org")
                .getLong("id")).collect(Collectors.toList());
        // Loads every other scheme that shares at least one of these orgs, excluding the scheme
        // itself when it is stored.
        QFilter orgFilter = new QFilter("orgentity.org.id", "in", orgIds);
        if (schemeId != 0) {
            orgFilter.and("id", "!=", schemeId);
        }

        DynamicObject[] schemes = SharingSchemeBusiness.getData(new QFilter[]{orgFilter});

        // For each rule, finds other schemes holding a rule with the same purpose id, business
        // name and item id; each such scheme is a conflict on the shared orgs.
        for (DynamicObject rule : ruleCollection) {
            List<DynamicObject> schemeDataList = Arrays.stream(schemes)
                .filter(scheme -> scheme.getDynamicObjectCollection("ruleentity")
                .stream()
                .anyMatch(ruleEntry -> ruleEntry.getDynamicObject("rule")
                    .getDynamicObject("rulepurpose").getString("id")
                    .equals(rule.getDynamicObject("rule")
                        .getDynamicObject("rulepurpose").getString("id")) && ruleEntry.getDynamicObject(
                            "rule").getString("bizname")
                    .equals(rule.getDynamicObject("rule").getString(
                        "bizname")) && ruleEntry.getDynamicObject("rule")
                    .getLong("itemname.id")
                    == rule.getDynamicObject("rule").getLong(
                        "itemname.id"))).collect(Collectors.toList());
            for (DynamicObject schemeData : schemeDataList) {
                // Only the orgs both schemes share are listed, each shown as "number：name" and
                // separated by commas.
                List<DynamicObject> orgList = schemeData.getDynamicObjectCollection(
                    "orgentity")
                    .stream().filter(org -> orgIds.contains(
                        org.getDynamicObject("org").getLong("id")))
                    .collect(Collectors.toList());
                StringJoiner orgJoiner = new StringJoiner(",");
                for (DynamicObject org : orgList) {
                    DynamicObject orgObject = org.getDynamicObject("org");
                    orgJoiner.add(orgObject.getString("number") + "：" + orgObject.getString("name"));
                }
                // Finds the first matching rule in the other scheme, by the same three keys, so
                // the message can name its number.
                Optional<DynamicObject> ruleEntryOptional = schemeData.getDynamicObjectCollection(
                    "ruleentity")
                    .stream().filter(ruleEntry -> ruleEntry.getDynamicObject("rule")
                        .getDynamicObject("rulepurpose").getString("id")
                        .equals(rule.getDynamicObject("rule")
                            .getDynamicObject("rulepurpose").getString("id")) && ruleEntry.getDynamicObject(
                                "rule").getString("bizname")
                        .equals(rule.getDynamicObject("rule").getString(
                            "bizname")) && ruleEntry.getDynamicObject("rule")
                        .getLong("itemname.id") == rule.getDynamicObject("rule")
                        .getLong("itemname.id")).findFirst();
                if (ruleEntryOptional.isPresent()) {
                    joiner.add(String.format(ResManager.loadKDString(
                        "针对“%1$s”：“%2$s”，“%3$s”已加入共享方案“%4$s”：“%5$s”并适用其中的规则“%6$s”，请修改。",
                            "SharingSchemePlugin_3", "taxc-ictm", new Object[0]),
                        rule.getDynamicObject("rule")
                            .getDynamicObject("rulepurpose").getString("projectname"),
                        rule.getDynamicObject("rule").getString("bizname"),
                        orgJoiner, schemeData.getString("number"),
                        schemeData.getString("name"),
                        ruleEntryOptional.get().getDynamicObject("rule")
                            .getString("number")));
                }
            }
        }
        // All cross-scheme conflicts are joined with "；" and shown in one notification.
        if (StringUtils.isNotEmpty(joiner.toString())) {
            this.getView().showErrorNotification(joiner.toString());
            return false;
        }
        return true;
    }

    /**
     * 生成共享规则的分组键（业务名称、规则用途，特定用途时加月份，有项目时加项目id）
     *
     * @param ruleEntity 共享规则
     *
     * @return 分组键
     */
    private String compositeGroupingByKey(DynamicObject ruleEntity) {
        // Key layout is bizname#purposeId, plus #month for the RULE_RPTM_RPTF_007 purpose and
        // #itemId when an item is set. Example: biz "A", purpose 12, no month, item 77 gives
        // "A#12#77".
        StringJoiner joiner = new StringJoiner("#");
        joiner.add(ruleEntity.getString("bizname")).add(ruleEntity.getDynamicObject("rulepurpose").getString("id"));
        if (AccessConfigFetchRuleEnum.RULE_RPTM_RPTF_007.getRulePurposeNumber()
            .equals(ruleEntity.getString("rulepurpose.number"))) {
            joiner.add(ruleEntity.getString("month"));
        }
        if (ObjectUtils.isNotEmpty(ruleEntity.getDynamicObject("itemname"))) {
            joiner.add(ruleEntity.getDynamicObject("itemname").getString("id"));
        }
        return joiner.toString();
    }

    /**
     * 设置共享方案对象除法人及适用组织外的其他属性值
     *
     * @param saveSchemeObject 待保存的共享方案实体对象
     * @param curSelectData 界面编辑的当前方案实体
     */
    @Override
    protected void setOtherFieldValue(DynamicObject saveSchemeObject, DynamicObject curSelectData) {
        // The stored create org is taken from the head field read at the selected row index, not
        // from curSelectData.
        saveSchemeObject.set(FIELD_CREATE_ORG_SIGN, this.getModel().getValue(FIELD_CREATE_ORG_SIGN, this.getCurSelectRowIndex()));
    }

    /**
     * 具体保存共享方案数据方法
     *
     * @param saveSchemeObject 待保存的共享方案实体对象
     */
    @Override
    protected void saveDataToDb(DynamicObject saveSchemeObject) {
        // On success a notice is shown and a refresh is invoked to reload the list; on failure
        // every error or validation message is joined with spaces into a single notice.
        OperationResult operationResult = SharingSchemeBusiness.saveData(saveSchemeObject);
        if (operationResult.isSuccess()) {
            this.getView().showSuccessNotification(
                ResManager.loadKDString("保存成功。", "SharingSchemePlugin_4", "taxc-ictm",
                    new Object[0]));
            this.getView().invokeOperation(BTN_REFRESH_SIGN);
        } else {
            StringJoiner errorMsg = new StringJoiner(" ");
            operationResult.getAllErrorOrValidateInfo().forEach(o -> {
                errorMsg.add(o.getMessage());
            });
            this.getView().showErrorNotification(
                String.format(ResManager.loadKDString("保存失败：“%1$s”。", "SharingSchemePlugin_5",
                    "taxc-ictm", new Object[0]), errorMsg));
        }
    }

    /**
     * 获取共享方案
     *
     * @return 共享方案实体对象
     */
    @Override
    protected DynamicObject newSharingScheme() {
        // Creates an empty scheme object of the scheme entity for the save to fill.
        return BusinessDataServiceHelper.newDynamicObject(IctmEntityConstant.ICTM_SHARING_SCHEME);
    }

    /**
     * 从数据库选中的方案数据中获取获取该用户可查看的共享方案组织ids
     *
     * @param dbScheme 数据库选中的方案数据
     * @return 该用户可查看的共享方案组织ids
     */
    @Override
    protected List<String> getDbCompareSharingOrgId(DynamicObject dbScheme) {
        // Returns only the permitted org ids, matching the rows loadSharingOrgData showed; with an
        // empty permission set every row was shown, so the base method's result is used.
        Set<Long> userPermissionOrgIds = this.getUserPermissionOrgIds();
        if (CollectionUtils.isEmpty(userPermissionOrgIds)) {
            return super.getDbCompareSharingOrgId(dbScheme);
        }
        return dbScheme.getDynamicObjectCollection("orgentity").stream()
            .filter(org -> userPermissionOrgIds
                .contains(org.getLong("org.id")))
            .map(org -> org.getString("org.id"))
            .collect(Collectors.toList());
    }
}
