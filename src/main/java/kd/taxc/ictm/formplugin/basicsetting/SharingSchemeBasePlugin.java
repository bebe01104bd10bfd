/*
 * Runs a page that edits sharing schemes as a list of cards, where each card carries its own rule
 * entries and organization entries. On new data it fills the cards from the subclass's query.
 * Selecting a card copies its name and number into the header fields, swaps the scheme lock, and
 * warns before unsaved edits are left behind. The search box builds an in-memory dataset of the
 * cards and steps through the matches, keeping its place in the page cache. Add, save and delete
 * are guarded in beforeDoOperation and finished in afterDoOperation, and subclasses supply
 * queries, persistence, extra fields and control locking through the hooks.
 */
package kd.taxc.ictm.formplugin.basicsetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.EntryGridOperate;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.ictm.business.networkmutualexclusion.NetworkMutualExclusionBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * Listens for card selection, F7 lookups on the rule and org fields, and search box input. The
 * page-cache keys declared below carry state from one event to the next: search position, the
 * follow-up after a delete, the rows of a pending card switch, and the id of the held lock.
 */
public abstract class SharingSchemeBasePlugin extends AbstractFormPlugin implements SelectRowsEventListener, BeforeF7SelectListener, SearchEnterListener {
    /** 添加文档共享方案标签 */
    protected static final String LABEL_ADD_SCHEME_SIGN = "labelcreate";
    /** 工具条 */
    protected static final String TOOLBAR_SIGN = "toolbarap";
    /** 分录-共享规则 */
    protected static final String BD_RULE_SIGN = "rule";
    /** 分录-共享组织 */
    protected static final String BD_ORG_SIGN = "org";
    /** 搜索框标识 */
    protected static final String SEARCH_SIGN = "searchap";
    /** 方案卡片分录 */
    protected static final String DOCUMENT_SHARING_SCHEME_SIGN = "planentity";
    /** 方案卡片方案编码 */
    protected static final String CARD_FIELD_NUMBER_SIGN = "carnumber";
    /** 方案卡片方案名称 */
    protected static final String CARD_FIELD_NAME_SIGN = "carname";
    /** 规则卡片分录 */
    protected static final String DOCUMENT_SHARING_RULE_SIGN = "ruleentity";
    /** 组织卡片分录 */
    protected static final String DOCUMENT_SHARING_ORG_SIGN = "orgentity";
    /** 规则- id */
    protected static final String FIELD_RULE_ID_SIGN = "ruleentryid";
    /** 组织- id */
    protected static final String FIELD_ORG_ID_SIGN = "orgentryid";
    /** 缓存-当前的搜索文本 */
    protected static final String CACHE_CURRENT_SEARCH_TEXT_KEY = "currentSearchText";
    /** 缓存-索引 */
    protected static final String CACHE_CARD_INDEXES_KEY = "cardIndexes";
    /** 缓存-删除数据之后的属性 */
    protected static final String CACHE_DELETE_FLAG_KEY = "deleteFlag";
    /** 缓存-删除标识True value */
    protected static final String CACHE_DELETE_FLAG_TRUE_VALUE = "1";
    /** 缓存-删除数据之后选中的行索引 */
    protected static final String CACHE_AFTER_DELETE_ROW_INDEX_KEY = "afterDeleteSelectedRowIndex";
    /** 缓存-搜索定位的卡片索引 */
    protected static final String CACHE_FOCUS_CARD_INDEX_KEY = "focusIndex";
    /** 缓存-卡片切换,旧方案的行索引 */
    private static final String CACHE_OLD_SELECT_SCHEME_ROW_INDEX_KEY = "oldSelectSchemeRowIndex";
    /** 缓存-卡片切换,新方案的行索引 */
    private static final String CACHE_NEW_SELECT_SCHEME_ROW_INDEX_KEY = "newSelectSchemeRowIndex";
    /** 缓存-锁控制 */
    private static final String CACHE_LOCK_ID_KEY = "lockId";
    /** 按钮-退出 */
    protected static final String BTN_EXIT_SIGN = "bar_close";
    /** 按钮-刷新 */
    protected static final String BTN_REFRESH_SIGN = "refresh";
    /** 按钮-导入数据 */
    protected static final String BTN_IMPORT_SIGN = "importdata";
    /** 按钮-导出数据 */
    protected static final String BTN_EXPORT_SIGN = "exportdata";
    /** 按钮-添加共享方案 */
    protected static final String BTN_ADD_SHARING_SCHEME_OPERATE_CODE = "schemeadd";
    /** 按钮-删除共享方案 */
    protected static final String BTN_DELETE_SHARING_SCHEME_OPERATE_CODE = "schemedelete";
    /** 按钮-保存共享方案 */
    protected static final String BTN_SAVE_OPERATE_CODE = "save";
    /** 操作-卡片切换 */
    protected static final String ACTION_SCHEME_CARD_SWITCH = "schemeCardSwitch";

    /**
     * 注册事件监听器
     * @param e 事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        // Clicks on the add label reach click, which runs the same scheme add operation as the
        // toolbar button.
        addClickListeners(LABEL_ADD_SCHEME_SIGN);
        Toolbar toolbar = this.getControl(TOOLBAR_SIGN);
        toolbar.addItemClickListener(this);

        // Both lookup fields route to beforeF7Select, which picks the org filter or the subclass's
        // rule filter by property name.
        BasedataEdit ruleEdit = this.getControl(BD_RULE_SIGN);
        ruleEdit.addBeforeF7SelectListener(this);
        BasedataEdit taxOrgEdit = this.getControl(BD_ORG_SIGN);
        taxOrgEdit.addBeforeF7SelectListener(this);
        // The click listener lets the search control reach click, which ignores every key except
        // the add label. Enter events reach getSearchList for suggestions and search for stepping
        // through matches.
        Search search = this.getControl(SEARCH_SIGN);
        search.addClickListener(this);
        search.addEnterListener(this);
    }

    /**
     * 方案卡片分录注册
     */
    @Override
    public void initialize() {
        // Card selections reach selectRowsChange, which syncs the header fields, handles the lock
        // and prompts about unsaved edits.
        CardEntry cardEntry = this.getControl(DOCUMENT_SHARING_SCHEME_SIGN);
        cardEntry.addSelectRowsListener(this);
    }

    /**
     * 页面创建后,加载共享方案数据
     * @param e 事件对象
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Existing cards are cleared first so that running this again does not append duplicates.
        // beforeLoadPageData runs after the clear and before the query.
        this.getModel().deleteEntryData(DOCUMENT_SHARING_SCHEME_SIGN);
        beforeLoadPageData();
        // 共享方案数据
        DynamicObject[] sharingSchemes = getSharingSchemeData();
        // With no schemes the method returns before the rule and org views are refreshed and
        // before afterLoadPageData is called.
        if (sharingSchemes == null || sharingSchemes.length == 0) {
           return;
        }
        // 填充页面数据
        for (DynamicObject sharingScheme : sharingSchemes) {
            // loadSharingSchemeData makes the new card the current row, so the rule and org rows
            // created next are added under that card.
            loadSharingSchemeData(sharingScheme);
            // 填充选中方案的规则
            loadSharingRuleData(sharingScheme);
            // 填充选中方案的组织
            loadSharingOrgData(sharingScheme.getDynamicObjectCollection(DOCUMENT_SHARING_ORG_SIGN));
        }
        // 刷新规则分录和组织分录
        this.getView().updateView(DOCUMENT_SHARING_RULE_SIGN);
        this.getView().updateView(DOCUMENT_SHARING_ORG_SIGN);
        // Reached only when at least one scheme was loaded.
        afterLoadPageData();
    }

    /**
     * 加载页面数据前的钩子方法，子类实现
     */
    protected void beforeLoadPageData() {}

    /**
     * 父类提供钩子方法，子类实现
     */
    protected void afterLoadPageData() {}

    @Override
    public void pageRelease(EventObject e) {
        // Releases the lock recorded under the lock-id cache key when the page closes, so another
        // session can take the scheme.
        NetworkMutualExclusionBusiness.releaseLock(this.getPageCache().get(CACHE_LOCK_ID_KEY), IctmEntityConstant.ICTM_SHARING_SCHEME);
    }

    /**
     * 查询共享方案数据
     *
     * @return 共享方案数据
     */
    protected abstract DynamicObject[] getSharingSchemeData();

    /**
     * 将共享方案的数据加载到共享方案的分录表
     *
     * @param sharingScheme 获取的共享方案的数据
     */
    protected void loadSharingSchemeData(DynamicObject sharingScheme) {
        // Appends a card and writes number and name twice: once into the header-style fields and
        // once into the card fields carnumber and carname. Search, change detection and saveData
        // all read the card fields.
        int schemeRowIndex = this.getModel().createNewEntryRow(DOCUMENT_SHARING_SCHEME_SIGN);
        this.getModel().setValue("id", sharingScheme.get("id"), schemeRowIndex);
        this.getModel().setValue("number", sharingScheme.get("number"), schemeRowIndex);
        this.getModel().setValue(CARD_FIELD_NUMBER_SIGN, sharingScheme.get("number"), schemeRowIndex);
        this.getModel().setValue("name", sharingScheme.get("name"), schemeRowIndex);
        this.getModel().setValue(CARD_FIELD_NAME_SIGN, sharingScheme.get("name"), schemeRowIndex);
        this.getModel().setValue("creator", sharingScheme.get("creator"), schemeRowIndex);
        this.getModel().setValue("createtime", sharingScheme.get("createtime"), schemeRowIndex);
        // Modifier and modify time are set to the current user and the current time on every load,
        // not copied from the stored scheme. saveData later writes these values back.
        this.getModel().setValue("modifier", RequestContext.get().getCurrUserId(), schemeRowIndex);
        this.getModel().setValue("modifytime", new Date(), schemeRowIndex);
        // Making the new card current sends the rule and org rows created afterwards into it.
        this.getModel().setEntryCurrentRowIndex(DOCUMENT_SHARING_SCHEME_SIGN, schemeRowIndex);
        // 填充其他字段的值,子类实现
        setSharingSchemeOtherFieldValue(sharingScheme, schemeRowIndex);
    }

    /**
     * 设置共享方案其他类型的字段值
     *
     * @param sharingScheme 获取的共享方案的数据
     * @param schemeRowIndex 共享方案分录表的行index
     */
    protected abstract void setSharingSchemeOtherFieldValue(DynamicObject sharingScheme, int schemeRowIndex);

    /**
     * 将指定方案的共享规则数据加载到共享规则分录
     *
     * @param sharingScheme 获取的共享方案的数据
     */
    protected void loadSharingRuleData(DynamicObject sharingScheme) {
        // Each stored rule becomes a row holding the rule reference and the stored entry id.
        // saveData copies that id back, so rows that already exist keep their ids.
        DynamicObjectCollection rules = sharingScheme.getDynamicObjectCollection(DOCUMENT_SHARING_RULE_SIGN);
        rules.forEach(rule -> {
            int ruleRowIndex = this.getModel().createNewEntryRow(DOCUMENT_SHARING_RULE_SIGN);
            this.getModel().setValue(BD_RULE_SIGN, rule.get("rule"), ruleRowIndex);
            this.getModel().setValue(FIELD_RULE_ID_SIGN, rule.get("id"), ruleRowIndex);
            setSharingRuleOtherFieldValue(rule, ruleRowIndex);
        });
    }

    /**
     * 规则的其他类型的字段赋值，子类实现
     *
     * @param rule 规则
     * @param ruleRowIndex 当前规则所在分录的行Index
     */
    protected abstract void setSharingRuleOtherFieldValue(DynamicObject rule, int ruleRowIndex);


    /**
     * 将指定方案的共享组织数据加载到共享组织分录
     *
     * @param orgCollection 共享组织数据集合
     */
    protected void loadSharingOrgData(Collection<DynamicObject> orgCollection) {
        // Same pattern as the rules: each org row keeps the org reference and its stored entry id
        // for saveData to reuse.
        orgCollection.forEach(org -> {
            int orgRowIndex = this.getModel().createNewEntryRow(DOCUMENT_SHARING_ORG_SIGN);
            this.getModel().setValue(BD_ORG_SIGN, org.get("org"), orgRowIndex);
            this.getModel().setValue(FIELD_ORG_ID_SIGN, org.get("id"), orgRowIndex);
            setSharingOrgOtherFieldValue(org, orgRowIndex);
        });
    }

    /**
     * 组织的其他类型的字段赋值，子类实现
     *
     * @param org 组织
     * @param orgRowIndex 当前组织所在分录的行Index
     */
    protected abstract void setSharingOrgOtherFieldValue(DynamicObject org, int orgRowIndex);

    /** -------------------------------------搜索控件区---------------------------------- */

    /**
     * 搜索控件提供数据接口
     *
     * @param evt -
     * @return 搜索结果
     */
    @Override
    public List<String> getSearchList(SearchEnterEvent evt) {
        // Suggestions come from the same in-memory card dataset that search uses.
        return getSearchList(evt.getText());
    }

    /**
     * 搜索控件提供数据接口
     *
     * @param inputText 搜索文本
     * @return 搜索结果
     */
    protected List<String> getSearchList(String inputText) {
        // A fresh dataset is built from the current cards on each call and closed by the try
        // block. Each filter runs on dataSet.copy(), so the base dataset stays usable for the
        // filters that follow.
        try (DataSet dataSet = buildDataSet()) {
            // 查询符合条件的数据
            String searchText = String.format("%s%s%s", "%", inputText, "%");
            // Name and number are tested as separate filters rather than OR-ed together, so each
            // result string comes from the column its own filter tested.
            List<QFilter> filters = Stream.of(new QFilter("name", "like", searchText),
                    new QFilter("number", "like", searchText)).collect(Collectors.toList());
            addExtendDataSetLikeFilter(filters, searchText);
            List<String> result = new ArrayList<>();
            for (QFilter filter : filters) {
                try (DataSet filterDataSet = dataSet.copy().filter(filter.toString())) {
                    if (filterDataSet.isEmpty()) {
                        continue;
                    }
                    // filter.getProperty() picks the tested column. A card that matches by both
                    // name and number adds two strings, and repeated strings are kept.
                    filterDataSet.forEach(row -> result.add(row.getString(filter.getProperty())));
                }
            }
            return result;
        }
    }

    /**
     * 创建数据集
     *
     * @return 数据集
     */
    private DataSet buildDataSet() {
        // 入参
        List<String> fieldNames = Stream.of("index", "number", "name").collect(Collectors.toList());
        // The lists are built with collect so that extension fields can be appended to them below.
        // Their order must match the row arrays: index, number and name come first.
        List<DataType> dataTypes = Stream.of(DataType.IntegerType, DataType.StringType, DataType.StringType).collect(Collectors.toList());
        // 子类可以扩展dataSet的内容
        Map<String, DataType> extendFieldNameAndDataType = getExtendFieldNameAndDataType();
        if (!extendFieldNameAndDataType.isEmpty()) {
            extendFieldNameAndDataType.forEach((fieldName, dataType) -> {
                fieldNames.add(fieldName);
                dataTypes.add(dataType);
            });
        }
        // Column names and types are paired by position, so both lists must stay the same length.
        RowMeta rowMeta = RowMetaFactory.createRowMeta(fieldNames.toArray(new String[fieldNames.size()]),
                dataTypes.toArray(new DataType[dataTypes.size()]));
        Collection<Object[]> coll = new ArrayList<>(16);
        // 计算分录
        int entryRowCount = this.getModel().getEntryRowCount(DOCUMENT_SHARING_SCHEME_SIGN);
        for (int i = 0; i < entryRowCount; i++) {
            Object[] value = new Object[fieldNames.size()];
            DynamicObject scheme = this.getModel().getEntryEntity(DOCUMENT_SHARING_SCHEME_SIGN).get(i);
            // Column 0 holds the card's row position, so generateCardIndexes can map a match back
            // to its card.
            value[0] = i;
            value[1] = scheme.getString(CARD_FIELD_NUMBER_SIGN);
            value[2] = scheme.getString(CARD_FIELD_NAME_SIGN);
            // 若子类自定义扩展的数据集字段有赋值需求的话，子类需实现该钩子方法
            setDataSetRowValue(value, scheme);
            coll.add(value);
        }
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        // The dataset is built from the collected rows in memory, not from a database query.
        return Algo.create("ictm_sharing_scheme").createDataSet(new Input[]{inputs});
    }

    /**
     * 子类可以自定义扩展的dataSet字段定义，默认无扩展
     *
     * @return Map<String, DataType> key: fieldName, value: dataType
     */
    protected Map<String, DataType> getExtendFieldNameAndDataType() {
        // No extension columns by default, so rows have only index, number and name.
        return new HashMap<>(0);
    }

    /**
     * 设置dataSet RowValue，子类实现
     *
     * @param value dataSet RowValue
     * @param scheme scheme
     */
    protected abstract void setDataSetRowValue(Object[] value, DynamicObject scheme);

    /**
     * 子类自定义扩展 like filter
     *
     * @param filters QFilter集合
     * @param searchText 搜索文本
     */
    protected abstract void addExtendDataSetLikeFilter(List<QFilter> filters, String searchText);

    /**
     * 搜索文本回车事件
     *
     * @param searchEnterEvent 搜索回车文本事件
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // Pressing enter again with the same text (case ignored) skips the rebuild and advances to
        // the next match, so repeated enters step through the results.
        String searchText = searchEnterEvent.getText();
        if (!StringUtil.equalsIgnoreCase(this.getPageCache().get(CACHE_CURRENT_SEARCH_TEXT_KEY), searchText)) {
            generateCardIndexes(searchText);
        }
        selectListRowAndPutCache();
    }

    /**
     * 生成存放卡片的索引
     *
     * @param searchText 搜索文本
     */
    private void generateCardIndexes(String searchText) {
        // Stores the text so the next enter can tell whether the matches need rebuilding.
        this.getPageCache().put(CACHE_CURRENT_SEARCH_TEXT_KEY, searchText);
        String likeSearchText = String.format("%s%s%s", "%", searchText, "%");
        // Unlike getSearchList, every condition here is joined with OR into one filter, so a card
        // appears at most once however many of its fields match.
        QFilter filter = new QFilter("name", "like", likeSearchText).or(new QFilter("number", "like", likeSearchText));
        // 添加子类附加的查询条件
        List<QFilter> filters = getExtendLikeSearchFilter(likeSearchText);
        if (CollectionUtils.isNotEmpty(filters)) {
            filters.forEach(f -> filter.or(f));
        }
        List<Integer> rowIndexes;
        // 找到搜索到的所有卡片的index
        try(DataSet dataSet = buildDataSet().filter(filter.toString())) {
            rowIndexes = new ArrayList<>();
            dataSet.forEach(row -> rowIndexes.add(row.getInteger("index")));
        }
        // Sorting makes the stepping go through the cards from top to bottom.
        Collections.sort(rowIndexes);
        AtomicInteger index = new AtomicInteger();
        // Keys are the match order and values are card rows; for example, matches in rows 5 and 2
        // give {"0":2,"1":5}. String keys suit the JSON round trip through the page cache.
        Map<String, Integer> cardIndexMap = rowIndexes.stream().collect(Collectors.toMap(k -> String.valueOf(index.getAndIncrement()), v -> v));
        this.getPageCache().put(CACHE_CARD_INDEXES_KEY, SerializationUtils.toJsonString(cardIndexMap));
        // 重置存放最终的卡片索引
        if (!cardIndexMap.isEmpty()) {
            // -1 means no match has been shown yet, so the first enter selects key "0". With no
            // matches the old focus value is left as it is, and selectListRowAndPutCache returns
            // early on the empty map.
            this.getPageCache().put(CACHE_FOCUS_CARD_INDEX_KEY, "-1");
        }
    }


    /**
     * 子类自定义扩展 like filter
     *
     * @param likeSearchText 搜索文本（添加%的）
     * @return 返回自定义扩展的QFilter集合
     */
    protected abstract List<QFilter> getExtendLikeSearchFilter(String likeSearchText);

    /**
     * 选中列表的数据，添加缓存
     */
    private void selectListRowAndPutCache() {
        Map<String, Integer> cardIndexMap = SerializationUtils.fromJsonString(this.getPageCache().get(CACHE_CARD_INDEXES_KEY), Map.class);
        // No matches produces no selection and no message.
        if (cardIndexMap.isEmpty()) {
            return;
        }
        int focusCardIndex = Integer.parseInt(this.getPageCache().get(CACHE_FOCUS_CARD_INDEX_KEY));
        // Example with three matches: focus -1 selects key "0" and stores 0; later enters select
        // keys "1" and "2". At focus 2 the tip says the last row was reached, and each further
        // enter shows the tip again.
        if (cardIndexMap.size() - 1 > focusCardIndex) {
            int nextFocusCardIndex = focusCardIndex + 1;
            selectListRow(cardIndexMap.get(String.valueOf(nextFocusCardIndex)));
            this.getPageCache().put(CACHE_FOCUS_CARD_INDEX_KEY, String.valueOf(nextFocusCardIndex));
        } else if (cardIndexMap.size() - 1 == focusCardIndex) {
            this.getView().showTipNotification(ResManager.loadKDString("已搜索到最后一行。", "SharingSchemeBasePlugin_0", "taxc-ictm"));
        }
    }

    /**
     * 选中列表分录行index的数据
     *
     * @param rowIndex 方案卡片分录的行index
     */
    private void selectListRow(int rowIndex) {
        CardEntry planCardEntry = this.getControl(DOCUMENT_SHARING_SCHEME_SIGN);
        int entryCount = this.getModel().getEntryRowCount(DOCUMENT_SHARING_SCHEME_SIGN);
        // Indexes past the last card are ignored; for example, rowIndex 3 with 3 cards does
        // nothing.
        if (0 == entryCount || rowIndex + 1 > entryCount) {
            return;
        }
        // The row selected before the move is passed as the old row of the selection change, which
        // is the row selectRowsChange checks for unsaved edits.
        int nowRow = getCurSelectRowIndex();
        planCardEntry.selectCard(rowIndex);
        planCardEntry.selectRowsChanged(Collections.singletonList(rowIndex), Collections.singletonList(nowRow));
    }

    /**
     * 获取共享方案当前选中的数据的行index
     *
     * @return 方案当前选中的数据的行index, 当前无选中的是返回0
     */
    protected int getCurSelectRowIndex() {
        // Defaults to 0 when nothing is selected, so callers then act on the first card.
        int rowIndex = 0;
        EntryGrid planEntry = this.getControl(DOCUMENT_SHARING_SCHEME_SIGN);
        int[] selectRows = planEntry.getSelectRows();
        if (!ObjectUtils.isEmpty(selectRows)) {
            // Only the first selected row counts.
            rowIndex = selectRows[0];
        }
        return rowIndex;
    }


    /** -------------------------------------搜索控件区---------------------------------- */

    /** -------------------------------------方案卡片区---------------------------------- */
    /**
     * 方案名称值改变，同步修改方案卡片分录
     *
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Keeps the card's name field in step with the header name field, so the card display,
        // search and change detection all see the edit.
        if ("name".equals(e.getProperty().getName())) {
            Object newValue = e.getChangeSet()[0].getNewValue();
            int rowIndex = getCurSelectRowIndex();
            if (rowIndex < 0) {
                return;
            }
            // A multilingual name arrives as a locale collection, and only the entry for the
            // request language is copied. If no entry matches, getLangValue returns null and null
            // is written.
            if (newValue instanceof LocaleDynamicObjectCollection) {
                this.getModel().setValue(CARD_FIELD_NAME_SIGN, getLangValue(newValue), rowIndex);
            } else {
                this.getModel().setValue(CARD_FIELD_NAME_SIGN, newValue, rowIndex);
            }
        }
    }

    private String getLangValue(Object object) {
        String value = null;
        // The request language, as a string, is compared with each entry's localeid.
        String lang = RequestContext.get().getLang().toString();
        LocaleDynamicObjectCollection valueCol = (LocaleDynamicObjectCollection) object;
        for (DynamicObject langObj : valueCol) {
            String localeId = langObj.getString("localeid");
            String localeName = langObj.getString("name");
            if (lang != null && lang.equals(localeId)) {
                value = localeName;
                break;
            }
        }
        return value;
    }

    /**
     * 工具条按钮点击前事件，退出时检查是否有未保存的更改
     *
     * @param evt actionItem点击事件
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Only the exit button is checked; other toolbar keys pass through to itemClick.
        if (StringUtil.equalsIgnoreCase(evt.getItemKey(), BTN_EXIT_SIGN)) {
            if (ensureModifiedDataNotSave(getCurSelectRowIndex())) {
                // The close is cancelled and a prompt shown instead. confirmCallBack closes the
                // view only when the user picks Yes, which is labelled "exit directly".
                evt.setCancel(true);
                showConfirm(BTN_EXIT_SIGN, ResManager.loadKDString("返回编辑", "SharingSchemeBasePlugin_1", "taxc-ictm"),
                        ResManager.loadKDString("直接退出", "SharingSchemeBasePlugin_2", "taxc-ictm"),
                        ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。", "SharingSchemeBasePlugin_3", "taxc-ictm"));
            }
        }
    }

    /**
     * 根据选择行确认是否有更改过的内容未保存。
     *
     * @param curSelectRowIndex 当前选择的行index
     * @return 是否未保存true/false
     */
    protected boolean ensureModifiedDataNotSave(int curSelectRowIndex) {
        // With no cards there is nothing that could be unsaved.
        DynamicObjectCollection schemeCollection = this.getModel().getEntryEntity(DOCUMENT_SHARING_SCHEME_SIGN);
        if (CollectionUtils.isEmpty(schemeCollection)) {
            return false;
        }
        DynamicObject scheme = schemeCollection.get(curSelectRowIndex);
        // When getSharingSchemeById finds nothing, as for a card that was added but never saved,
        // the card counts as modified.
        DynamicObject dbScheme = getSharingSchemeById((Long) this.getModel().getValue("id", curSelectRowIndex));
        if (dbScheme == null) {
            return true;
        }
        // Number and name are compared ignoring case against the stored values, then the subclass
        // compares its own fields.
        boolean sharingSchemeIsChanged = !StringUtil.equalsIgnoreCase(scheme.getString(CARD_FIELD_NUMBER_SIGN), dbScheme.getString("number")) ||
                !StringUtil.equalsIgnoreCase(scheme.getString(CARD_FIELD_NAME_SIGN), dbScheme.getString("name")) || sharingSchemeOtherFieldChanged(dbScheme);
        if (sharingSchemeIsChanged) {
            return true;
        }
        // 检查规则
        Set<String> ruleIds = scheme.getDynamicObjectCollection(DOCUMENT_SHARING_RULE_SIGN).stream().map(rule -> rule.getString(BD_RULE_SIGN + ".id")).collect(Collectors.toSet());
        // Rules are compared as sets of ids, so row order and repeated rows do not count; for
        // example, [A,B] against [B,A] is unchanged.
        Set<String> dbRuleIds = dbScheme.getDynamicObjectCollection(DOCUMENT_SHARING_RULE_SIGN).stream().map(rule -> rule.getString(BD_RULE_SIGN + ".id")).collect(Collectors.toSet());
        if (ruleIds.size() != dbRuleIds.size() || !ruleIds.containsAll(dbRuleIds)) {
            return true;
        }
        // 检查组织
        Set<String> orgIds = scheme.getDynamicObjectCollection(DOCUMENT_SHARING_ORG_SIGN).stream().map(org -> org.getString(BD_ORG_SIGN + ".id")).collect(Collectors.toSet());
        // Stored org ids come from an overridable hook, so a subclass chooses which stored orgs
        // take part. The same-size plus containsAll test treats the two as equal when they hold
        // the same ids.
        List<String> dbOrgIds = getDbCompareSharingOrgId(dbScheme);
        return orgIds.size() != dbOrgIds.size() || !orgIds.containsAll(dbOrgIds);
    }


    /**
     * 方案的其他字段数据与数据库中的内容是否一致，子类实现，默认返回false
     *
     * @param dbScheme 方案在数据库中的共享方案数据
     * @return true/false
     */
    protected boolean sharingSchemeOtherFieldChanged(DynamicObject dbScheme) {
        // By default only number, name, rules and orgs decide whether a card has changed.
        return false;
    }

    /**
     * 显示确认提示框
     *
     * @param callbackId txt-按钮的点击id
     * @param noBtnValue 取消按钮显示value
     * @param yesBtnValue 确定按钮显示value
     * @param msg 提示消息文本
     */
    private void showConfirm(String callbackId, String noBtnValue, String yesBtnValue, String msg) {
        // The callback id ("bar_close" or the card-switch action) tells confirmCallBack which
        // prompt is being answered.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callbackId, this);
        Map<Integer, String> btnNameMaps = new HashMap<>(2);
        // The No button reads "back to edit" and the Yes button reads "exit directly", so Yes
        // always means discarding the edits.
        btnNameMaps.put(MessageBoxResult.No.getValue(), noBtnValue);
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), yesBtnValue);
        MessageBoxOptions options = MessageBoxOptions.YesNo;
        this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
    }

    /**
     * 方案卡片选择发生改变，同步修改当前选中的文档共享方案
     */
    @Override
    public void selectRowsChange(SelectRowsEvent evt) {
        // Acts only on selections that name a new card.
        List<Integer> newRows = evt.getNewRows();
        if (CollectionUtils.isNotEmpty(newRows)) {
            // 卡片切换
            Integer newRowIndex = newRows.get(0);
            Integer oldRowIndex = evt.getOldRows().get(0);
            // Prompts only when the card being left has unsaved edits and the target is a
            // different card. Both rows are cached so confirmCallBack can restore or move once the
            // user answers, and the rest of this handler is skipped for now.
            if (ensureModifiedDataNotSave(oldRowIndex) && !newRowIndex.equals(oldRowIndex)) {
                showConfirm(ACTION_SCHEME_CARD_SWITCH, ResManager.loadKDString("返回编辑", "SharingSchemeBasePlugin_1", "taxc-ictm"),
                        ResManager.loadKDString("直接退出", "SharingSchemeBasePlugin_2", "taxc-ictm"),
                        ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。", "SharingSchemeBasePlugin_4", "taxc-ictm"));
                this.getPageCache().put(CACHE_OLD_SELECT_SCHEME_ROW_INDEX_KEY, String.valueOf(oldRowIndex));
                this.getPageCache().put(CACHE_NEW_SELECT_SCHEME_ROW_INDEX_KEY, String.valueOf(newRowIndex));
                return;
            }
            // 选中行不是搜索定位的行时，重置搜索定位索引
            String cacheFocusRowIndex = this.getPageCache().get(CACHE_FOCUS_CARD_INDEX_KEY);
            if (cacheFocusRowIndex != null && !"-1".equals(cacheFocusRowIndex)) {
                Map<String, Integer> cardIndexMap = SerializationUtils.fromJsonString(this.getPageCache().get(CACHE_CARD_INDEXES_KEY), Map.class);
                if (!newRowIndex.equals(cardIndexMap.get(cacheFocusRowIndex))) {
                    this.getPageCache().put(CACHE_FOCUS_CARD_INDEX_KEY, "-1");
                }
            }
            // Copies the selected card's name and number into the header fields, or blanks them
            // when the row has no entity.
            DynamicObject curSelectScheme = this.getModel().getEntryRowEntity(DOCUMENT_SHARING_SCHEME_SIGN, newRowIndex);
            if (curSelectScheme == null) {
                this.getModel().setValue("name", "");
                this.getModel().setValue("number", "");
            } else {
                this.getModel().setValue("name", curSelectScheme.get(CARD_FIELD_NAME_SIGN));
                this.getModel().setValue("number", curSelectScheme.get(CARD_FIELD_NUMBER_SIGN));
            }
            // 填充选中共享方案的其他类型字段数据
            setSelectSharingSchemeOtherFieldValue(curSelectScheme);
            this.getView().updateView("number");
            this.getView().updateView("name");
            // The lock on the previously selected scheme is dropped before any new one is taken,
            // so this page holds at most one scheme lock.
            NetworkMutualExclusionBusiness.releaseLock(this.getPageCache().get(CACHE_LOCK_ID_KEY), IctmEntityConstant.ICTM_SHARING_SCHEME);
            this.getPageCache().remove(CACHE_LOCK_ID_KEY);
            // A subclass can return false to stop here, leaving no lock held and the controls as
            // they were.
            if (!selectRowsChangeBeforeLockHandler(curSelectScheme)) {
                return;
            }
            if (curSelectScheme == null) {
                return;
            }
            // An unsaved card (id 0) has nothing to lock, so its controls are just enabled.
            if (curSelectScheme.getLong("id") == 0L) {
                unLockControl();
                return;
            }
            // When checkLock reports the scheme as held, the controls are locked. Otherwise this
            // page takes the lock and caches its id so that the next switch or pageRelease can
            // release it.
            if (NetworkMutualExclusionBusiness.checkLock(curSelectScheme.getString("id"), IctmEntityConstant.ICTM_SHARING_SCHEME, this.getView())) {
                lockControl();
            } else {
                NetworkMutualExclusionBusiness.requireLock(this.getView(), curSelectScheme.getString("id"), IctmEntityConstant.ICTM_SHARING_SCHEME);
                this.getPageCache().put(CACHE_LOCK_ID_KEY, curSelectScheme.getString("id"));
                unLockControl();
            }
        }
    }

    /**
     * 选中共享方案其他字段赋值
     *
     * @param curSelectScheme 选中的共享方案数据
     */
    protected void setSelectSharingSchemeOtherFieldValue(DynamicObject curSelectScheme) {}

    /**
     * 共享方案选中监听,lock handler前的处理hook方法
     *
     * @param curSelectScheme 选中的共享方案数据
     * @return true/false,继续执行lock / 不继续执行
     */
    protected boolean selectRowsChangeBeforeLockHandler(DynamicObject curSelectScheme) {
        return true;
    }

    /**
     * 锁定界面控件
     */
    protected abstract void lockControl();

    /**
     * 解锁界面控件
     */
    protected abstract void unLockControl();

    /**
     * confirm callback
     *
     * @param messageBoxClosedEvent messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Yes on the exit prompt closes the page without saving. No leaves the page open for
        // editing.
        if (StringUtil.equalsIgnoreCase(callBackId, BTN_EXIT_SIGN) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            this.getView().close();
        } else if (StringUtil.equalsIgnoreCase(callBackId, ACTION_SCHEME_CARD_SWITCH)) {
            // Yes ("exit directly") throws away the edits on the card that was left and moves to
            // the chosen card. No returns to the old card.
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                // 存在修改过的方案数据，恢复原数据
                int oldRowIndex = Integer.parseInt(this.getPageCache().get(CACHE_OLD_SELECT_SCHEME_ROW_INDEX_KEY));
                DynamicObject oldScheme = this.getModel().getEntryRowEntity(DOCUMENT_SHARING_SCHEME_SIGN, oldRowIndex);
                // Reloads the card that was left from storage so its edits are discarded.
                DynamicObject dbScheme = getSharingSchemeById(oldScheme.getLong("id"));
                if (dbScheme != null) {
                    oldScheme.set(CARD_FIELD_NAME_SIGN, dbScheme.get("name"));
                    oldScheme.set(CARD_FIELD_NUMBER_SIGN, dbScheme.get("number"));
                    //方案的其他字段的数据恢复（子类实现)
                    switchSharingSchemeRestoreData(oldScheme, dbScheme);
                    // The old card is made current before its rule and org entries are cleared and
                    // reloaded, so the stored rows go back into that card and not into the new
                    // one.
                    this.getModel().setEntryCurrentRowIndex(DOCUMENT_SHARING_SCHEME_SIGN, oldRowIndex);
                    this.getModel().deleteEntryData(DOCUMENT_SHARING_RULE_SIGN);
                    loadSharingRuleData(dbScheme);
                    this.getModel().deleteEntryData(DOCUMENT_SHARING_ORG_SIGN);
                    loadSharingOrgData(dbScheme.getDynamicObjectCollection(DOCUMENT_SHARING_ORG_SIGN));
                    this.getView().updateView(DOCUMENT_SHARING_SCHEME_SIGN);
                } else {
                    // A card with no stored scheme was never saved, so discarding its edits
                    // removes the card itself.
                    this.getModel().deleteEntryRow(DOCUMENT_SHARING_SCHEME_SIGN, oldRowIndex);
                }
                // Moves on to the card the user had clicked.
                selectListRow(Integer.parseInt(this.getPageCache().get(CACHE_NEW_SELECT_SCHEME_ROW_INDEX_KEY)));
            } else {
                // Moves the selection back to the card that has the edits.
                selectListRow(Integer.parseInt(this.getPageCache().get(CACHE_OLD_SELECT_SCHEME_ROW_INDEX_KEY)));
            }
        }
    }

    /**
     * 根据方案ID获取数据库中的共享方案数据，子类实现
     *
     * @param schemeId 方案在数据库中的共享方案数据的ID
     * @return 共享方案DynamicObject
     */
    protected abstract DynamicObject getSharingSchemeById(Long schemeId);

    /**
     * 获取共享方案的组织ID集合(查询数据库里已经存储的数据共享组织分录表)
     *
     * @param dbScheme 数据库里已经存储的共享方案对象数据
     * @return 获取共享方案的组织ID集合
     */
    protected List<String> getDbCompareSharingOrgId(DynamicObject dbScheme) {
        // Default: every stored org row takes part in the change comparison.
        return dbScheme.getDynamicObjectCollection(DOCUMENT_SHARING_ORG_SIGN).stream().map(org -> org.getString(BD_ORG_SIGN + ".id")).collect(Collectors.toList());
    }

    /**
     * 从共享方案之间切换需要恢复方案的数据，父类方法，子类实现
     *
     * @param oldScheme 旧的共享方案数据（界面录入的方案数据）
     * @param dbScheme 数据库中的共享方案数据
     */
    protected abstract void switchSharingSchemeRestoreData(DynamicObject oldScheme, DynamicObject dbScheme);




    /**
     * 工具条处理
     *
     * @param evt 工具条的单击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (StringUtil.equalsIgnoreCase(BTN_REFRESH_SIGN, itemKey)) {
            // Refresh is run as a form operation, so it goes through beforeDoOperation and
            // afterDoOperation like the other operations.
            this.getView().invokeOperation(BTN_REFRESH_SIGN);
        } else if (StringUtil.equalsIgnoreCase(BTN_IMPORT_SIGN, itemKey)) {
            showImportDataForm();
        } else if (StringUtil.equalsIgnoreCase(BTN_EXPORT_SIGN, itemKey)) {
            showExportDataForm();
        }
    }

    /**
     * 无方案时点击新增链接，同新增方案
     *
     * @param evt 点击事件
     */
    @Override
    public void click(EventObject evt) {
        // The add label runs the same operation as the add button, so the same unsaved-edit guard
        // in beforeDoOperation applies.
        if (LABEL_ADD_SCHEME_SIGN.equals(((Control) evt.getSource()).getKey())) {
            this.getView().invokeOperation(BTN_ADD_SHARING_SCHEME_OPERATE_CODE);
        }
    }

    /**
     * 展示导入数据浮动窗口
     */
    protected abstract void showImportDataForm();

    /**
     * 展示导出数据浮动窗口
     */
    protected abstract void showExportDataForm();

    /** -------------------------------------方案卡片区---------------------------------- */
    /** -------------------------------------共享规则区---------------------------------- */

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Dispatches by property name; the org lookup is filtered here and the rule lookup is left
        // to the subclass.
        if (StringUtil.equalsIgnoreCase(beforeF7SelectEvent.getProperty().getName(), BD_ORG_SIGN)) {
            sharingOrgBeforeF7Select(beforeF7SelectEvent);
            return;
        }
        if (StringUtil.equalsIgnoreCase(beforeF7SelectEvent.getProperty().getName(), BD_RULE_SIGN)) {
            sharingRuleBeforeF7Select(beforeF7SelectEvent);
        }
    }

    /**
     * 组织基础资料过滤，过滤掉所有方案已经添加行的组织数据
     *
     * @param event - event
     */
    protected void sharingOrgBeforeF7Select(BeforeF7SelectEvent event){
        // 1、查询所有方案已经添加行的组织数据
        DynamicObjectCollection schemes = this.getModel().getEntryEntity(DOCUMENT_SHARING_SCHEME_SIGN);
        // Collects org ids from every card, not only the current one, so an org already used by
        // any scheme is left out of the lookup.
        List<Long> selectedOrgIds = schemes.stream().flatMap(scheme -> scheme.getDynamicObjectCollection(DOCUMENT_SHARING_ORG_SIGN).stream().
                filter(org -> !ObjectUtils.isEmpty(org))
                .map(org -> org.getLong(BD_ORG_SIGN + ".id"))).collect(Collectors.toList());
        // 2、查询当前登录人有权限的组织数据并过滤掉已经添加的组织
        TaxResult<List<Long>> curUserOrgIds = TaxcCombineDataServiceHelper.queryTaxcMainOrgIdByIsTaxpayerWithPerm(RequestContext.get().getCurrUserId());
        QFilter filter;
        // With no permitted orgs the filter id = 0 is added, and it matches no org, so the lookup
        // shows nothing.
        if (curUserOrgIds.getData().isEmpty()) {
            // 没有账号权限的话：id=0L
            filter = new QFilter("id", "=", 0L);
        } else {
            // Takes out orgs already in use; for example, permitted {1,2,3} with 2 in use gives id
            // in (1,3).
            curUserOrgIds.getData().removeAll(selectedOrgIds);
            filter = new QFilter("id", "in", curUserOrgIds.getData());
        }
        // Added to the custom filters so it narrows the lookup together with any other filters on
        // the event.
        event.getCustomQFilters().add(filter);
    }

    /**
     * 共享规则F7 beforeF7Select，子类实现
     *
     * @param event event
     */
    protected abstract void sharingRuleBeforeF7Select(BeforeF7SelectEvent event);

    /**
     * 删除方案之后，数据绑定完，重新选中业务数据
     *
     * @param e 事件对象
     */
    @Override
    public void afterBindData(EventObject e) {
        // With no flag this is a normal load, so the first card is selected. After a delete, the
        // row cached by beforeDoOperation is selected and the flag is cleared.
        String deleteFlag = this.getPageCache().get(CACHE_DELETE_FLAG_KEY);
        if (StringUtil.isEmpty(deleteFlag)) {
            selectListRow(0);
        } else if (CACHE_DELETE_FLAG_TRUE_VALUE.equals(deleteFlag)) {
            int defaultSelectRowIndex = Integer.parseInt(this.getPageCache().get(CACHE_AFTER_DELETE_ROW_INDEX_KEY));
            selectListRow(defaultSelectRowIndex);
            this.getPageCache().remove(CACHE_DELETE_FLAG_KEY);
        }
        // Switches between the no-data panel and the card panel on every bind.
        setVisible();
    }

    protected void setVisible() {
        // Shows flexnodata when there are no cards, and otherwise shows flexdata and the card
        // entry.
        int rowCount = this.getModel().getEntryRowCount(DOCUMENT_SHARING_SCHEME_SIGN);
        if(rowCount > 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexnodata"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexdata", DOCUMENT_SHARING_SCHEME_SIGN});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexnodata"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexdata", DOCUMENT_SHARING_SCHEME_SIGN});
        }
    }

    /**
     * 操作执行前事件
     *
     * @param args operationKey
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // Save is recognised by a Donothing source and delete by a DeleteEntry source, each
        // checked against its own operate key.
        boolean isSave = (source instanceof Donothing) && BTN_SAVE_OPERATE_CODE.equals(((Donothing) source).getOperateKey());
        boolean isDelete = (source instanceof DeleteEntry) && BTN_DELETE_SHARING_SCHEME_OPERATE_CODE.equals(((DeleteEntry) source).getOperateKey());
        if (isSave || isDelete) {
            DynamicObject curSelectData = this.getModel().getEntryRowEntity(DOCUMENT_SHARING_SCHEME_SIGN, getCurSelectRowIndex());
            // Saving or deleting is cancelled when no scheme is selected, or while another session
            // holds the lock on the selected scheme.
            if (curSelectData == null || NetworkMutualExclusionBusiness.checkLock(curSelectData.getString("id"), IctmEntityConstant.ICTM_SHARING_SCHEME, this.getView())) {
                args.setCancel(true);
                return;
            }
        }
        // Add and delete on the scheme entry arrive as entry grid operations; any other operation
        // needs no further checks.
        if (!(source instanceof EntryGridOperate)) {
            return;
        }
        String operateKey = ((EntryGridOperate) source).getOperateKey();
        if (StringUtil.equalsIgnoreCase(operateKey, BTN_ADD_SHARING_SCHEME_OPERATE_CODE)) {
            // Adding is blocked while the current card has unsaved edits, so those edits are not
            // lost when the new card takes the selection.
            if (ensureModifiedDataNotSave(getCurSelectRowIndex())) {
                this.getView().showTipNotification(ResManager.loadKDString("检测到您有更改内容，请先保存后再新增共享方案。", "SharingSchemeBasePlugin_5", "taxc-ictm"));
                args.setCancel(true);
            }
        } else if (StringUtil.equalsIgnoreCase(operateKey, BTN_DELETE_SHARING_SCHEME_OPERATE_CODE)) {
            // 缓存删除行之后应该选择的新行
            int curSelectRowIndex = getCurSelectRowIndex();
            DynamicObject curSelectScheme = this.getModel().getEntryRowEntity(DOCUMENT_SHARING_SCHEME_SIGN, curSelectRowIndex);
            // The stored scheme is deleted here, before the entry row itself is removed by the
            // operation.
            deleteSharingScheme(curSelectScheme.getLong("id"));
            this.getPageCache().put(CACHE_DELETE_FLAG_KEY, CACHE_DELETE_FLAG_TRUE_VALUE);
            // The row count is read before the row is removed. Example with 4 cards: deleting row
            // 1 keeps index 1, which the next card takes; deleting row 3 gives 3+1 ≥ 4, so row 0
            // is chosen.
            int schemeRowCount = this.getModel().getEntryRowCount(DOCUMENT_SHARING_SCHEME_SIGN);
            int defaultSelectRowIndex = curSelectRowIndex;
            if (curSelectRowIndex + 1 >= schemeRowCount) {
                defaultSelectRowIndex = 0;
            }
            this.getPageCache().put(CACHE_AFTER_DELETE_ROW_INDEX_KEY, String.valueOf(defaultSelectRowIndex));
        }
    }

    /**
     * 根据共享方案ID删除共享方案
     *
     * @param schemeId 共享方案ID
     */
    protected abstract void deleteSharingScheme(long schemeId);

    /**
     * 操作执行成功后触发的事件
     *
     * @param afterDoOperationEventArgs afterDoOperation
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Every operation drops the cached search text, so the next enter rebuilds its matches.
        super.afterDoOperation(afterDoOperationEventArgs);
        // Cards may have been added, deleted or renamed, so the next search rebuilds its matches.
        this.getPageCache().remove(CACHE_CURRENT_SEARCH_TEXT_KEY);
        // An add or delete may have turned the list empty or non-empty, so the panels are toggled
        // again.
        setVisible();
        // 保存更改之后,默认选择当前方案。
        int selectRow = this.getCurSelectRowIndex();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After add, the new card is the selected row. It gets its generated number in both the
        // header and card fields, plus one blank rule row and one blank org row.
        if (StringUtil.equalsIgnoreCase(BTN_ADD_SHARING_SCHEME_OPERATE_CODE, operateKey)) {
            // 选中当前方案行
            selectListRow(selectRow);
            // 方案的编码
            String number = getAddSharingSchemeNumber();
            this.getModel().setValue("number", number, selectRow);
            this.getModel().setValue(CARD_FIELD_NUMBER_SIGN, number, selectRow);
            this.getModel().setEntryCurrentRowIndex(DOCUMENT_SHARING_SCHEME_SIGN, selectRow);
            // 设置当前行规则分录新增一行
            this.getModel().createNewEntryRow(DOCUMENT_SHARING_RULE_SIGN);
            // 设置当前行组织分录新增一行
            this.getModel().createNewEntryRow(DOCUMENT_SHARING_ORG_SIGN);
            // 设置方案添加的其他字段的默认值，子类实现
            setAddSharingSchemeOtherDefaultValue();
            return;
        }
        if (StringUtil.equalsIgnoreCase(BTN_SAVE_OPERATE_CODE, operateKey)) {
            OperationResult result = afterDoOperationEventArgs.getOperationResult();
            // A failed save stops here. saveData runs only after the save operation succeeded and
            // the subclass's check passed.
            if (!result.isSuccess()) {
                return;
            }
            DynamicObject curSelectData = this.getModel().getEntryRowEntity(DOCUMENT_SHARING_SCHEME_SIGN, getCurSelectRowIndex());
            if (!checkSaveDataBeforeSave(curSelectData)) {
                return;
            }
            // After writing, the same card is selected again so the header fields and the lock
            // follow the saved data.
            saveData(curSelectData);
            selectListRow(selectRow);
            return;
        }
        if (StringUtil.equalsIgnoreCase(BTN_DELETE_SHARING_SCHEME_OPERATE_CODE, operateKey)) {
            // Refresh rebuilds the page from storage, and afterBindData then selects the row
            // cached before the delete.
            this.getView().invokeOperation(BTN_REFRESH_SIGN);
        }
    }

    /**
     * 设置添加共享方案分录时候默认的方案编码
     *
     * @return 返回编码
     */
    protected abstract String getAddSharingSchemeNumber();

    /**
     * 添加共享方案，设置共享方案其他类型的默认值. <br/>
     * 选中默认方案，方案的编码已经提前处理完成。
     */
    protected abstract void setAddSharingSchemeOtherDefaultValue();


    /**
     * 保存数据之前做数据校验，返回false表示不需要保存
     *
     * @param curSelectData 当前选中的共享方案数据
     * @return true: 通过数据校验, 允许保存  false: 不允许保存
     */
    protected abstract boolean checkSaveDataBeforeSave(DynamicObject curSelectData);

    /**
     * 保存方案数据
     *
     * @param curSelectData 当前行的数据
     */
    protected void saveData(DynamicObject curSelectData) {
        // 检查方案
        long schemeId = curSelectData.getLong("id");
        DynamicObject saveSchemeObject;
        // An id of 0 marks a card that was never saved, so a new object is made with the card's
        // creator and create time. Otherwise the stored scheme is loaded and updated.
        if (ObjectUtils.isEmpty(schemeId) || schemeId == 0L) {
            saveSchemeObject = newSharingScheme();
            saveSchemeObject.set("creator", curSelectData.get("creator"));
            saveSchemeObject.set("createtime", curSelectData.get("createtime"));
        } else {
            saveSchemeObject = getSharingSchemeById(schemeId);
        }
        // 共享方案数据
        saveSchemeObject.set("number", curSelectData.get(CARD_FIELD_NUMBER_SIGN));
        saveSchemeObject.set("name", curSelectData.get(CARD_FIELD_NAME_SIGN));
        saveSchemeObject.set("modifier", curSelectData.get("modifier"));
        saveSchemeObject.set("modifytime", curSelectData.get("modifytime"));
        // Status and enable are written with fixed values on every save, whatever they held
        // before.
        saveSchemeObject.set("status", "C");
        saveSchemeObject.set("enable", "1");
        // 方案的其他字段的数据,子类实现
        setOtherFieldValue(saveSchemeObject, curSelectData);

        // 共享规则数据
        DynamicObjectCollection ruleCollection = curSelectData.getDynamicObjectCollection(DOCUMENT_SHARING_RULE_SIGN);
        DynamicObjectCollection saveRuleCollection = saveSchemeObject.getDynamicObjectCollection(DOCUMENT_SHARING_RULE_SIGN);
        // Child rows are cleared and rebuilt from the card, so rows removed on screen disappear
        // from the saved scheme. Carrying each row's entry id lets existing rows keep their
        // identity.
        saveRuleCollection.clear();
        AtomicInteger ruleSeq = new AtomicInteger();
        ruleCollection.forEach(rule -> {
            DynamicObject saveRule = saveRuleCollection.addNew();
            // seq numbers rows from 0 in screen order; for example, three rules get 0, 1 and 2.
            saveRule.set("seq", ruleSeq.get());
            saveRule.set("id", rule.get(FIELD_RULE_ID_SIGN));
            // Stores the referenced rule's id, not the whole rule object.
            saveRule.set("rule", rule.getDynamicObject(BD_RULE_SIGN).get("id"));
            ruleSeq.incrementAndGet();
        });
        // 共享组织数据
        DynamicObjectCollection orgCollection = curSelectData.getDynamicObjectCollection(DOCUMENT_SHARING_ORG_SIGN);
        DynamicObjectCollection saveOrgCollection = saveSchemeObject.getDynamicObjectCollection(DOCUMENT_SHARING_ORG_SIGN);
        saveOrgCollection.clear();
        AtomicInteger orgSeq = new AtomicInteger();
        orgCollection.forEach(org -> {
            DynamicObject saveOrg = saveOrgCollection.addNew();
            saveOrg.set("seq", orgSeq.get());
            saveOrg.set("id", org.get(FIELD_ORG_ID_SIGN));
            // Stores the referenced org's id, in the same way as the rule rows.
            saveOrg.set("org", org.getDynamicObject(BD_ORG_SIGN).get("id"));
            orgSeq.incrementAndGet();
        });
        // The subclass decides how the prepared scheme is written to the database.
        this.saveDataToDb(saveSchemeObject);
    }

    /**
     * new一个共享方案数据，子类实现
     *
     * @return 共享方案数据
     */
    protected abstract DynamicObject newSharingScheme();

    /**
     * 附加的字段值赋值，父类空方法，子类实现
     *
     * @param saveSchemeObject 需要保存的scheme
     * @param curSelectData 当前界面选中的行数据
     */
    protected void setOtherFieldValue(DynamicObject saveSchemeObject, DynamicObject curSelectData) {}

    /**
     * 保存数据到db中，子类实现
     *
     * @param saveSchemeObject 需要保存数据
     */
    protected abstract void saveDataToDb(DynamicObject saveSchemeObject);
}
