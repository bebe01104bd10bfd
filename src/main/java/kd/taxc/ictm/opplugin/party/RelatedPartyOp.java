/*
 * Adds a save-time validator for related-party records with two independent checks per record.
 * First, for records from the "ksxz" source, it requires a fixed set of fields unless the type
 * number is "2" or the area number is "156". Empty fields are reported by display name, read from
 * the entity metadata. Second, when both the type number is "2" and the area number is "156" and
 * the ID type is "201", it requires an ID number of exactly 18 characters. Both checks can add
 * errors to the same record.
 */
package kd.taxc.ictm.opplugin.party;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.ictm.common.util.EmptyCheckUtils;

public class RelatedPartyOp extends AbstractOperationServicePlugIn {

    /**
     * Comma-separated keys of the fields that check 1 requires.
     */
    private static final String CHECK_FIELD_KEY = "legalperson,alonecal,individualrpt,recordingcurrency,registercurrency,registervalue,totalcurrency,totalvalue,paystartdate,payenddate,taxtype,businessplace,businessscope";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (int i = 0; i < dataEntities.length; i++) {
                    ExtendedDataEntity dataEntity = dataEntities[i];
                    String datasource = dataEntity.getDataEntity().getString("datasrc");
                    DynamicObject type = dataEntity.getDataEntity().getDynamicObject("type");
                    DynamicObject area = dataEntity.getDataEntity().getDynamicObject("area");
                    // The dotted path reads the number of the referenced ID-type record.
                    String idtypeNumber = dataEntity.getDataEntity().getString("idtype.number");
                    String idnumber = dataEntity.getDataEntity().getString("idnumber");

                    // 1. 数据来源为ksxz且类型、地区不为境内自然人时，校验关联方信息必填项
                    if ("ksxz".equals(datasource) && EmptyCheckUtils.isNotEmpty(area) && EmptyCheckUtils.isNotEmpty(type)
                            && !"2".equals(type.getString("number")) && !"156".equals(area.getString("number"))) {
                        // The key list and field-name map are rebuilt for each qualifying record.
                        List<String> keyList = Arrays.asList(CHECK_FIELD_KEY.split(","));
                        Map<String, String> fieldNameMap = getFieldNameMap("ictm_related_party");
                        List<String> fieldNameList = getEmptyFieldName(keyList, fieldNameMap, dataEntity.getDataEntity());
                        if (fieldNameList.size() > 0) {
                            // Missing fields are joined with the Chinese enumeration comma into
                            // one message.
                            String msg = String.join("、", fieldNameList);
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请填写 “%s”。", "RelatedPartyOp_0", "taxc-ictm", new Object[0]), msg));
                        }
                    }

                    // 2. 境内自然人关联方
                    if(!ObjectUtils.isEmpty(idtypeNumber) && !ObjectUtils.isEmpty(type) && !ObjectUtils.isEmpty(area) && "2".equals(type.getString("number")) && "156".equals(area.getString("number"))){
                        // 2.1 证件类型为身份证时，校验身份证号码是否填写及长度
                        if("201".equals(idtypeNumber)){
                            if(ObjectUtils.isEmpty(idnumber)){
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请填写身份证件号码。", "RelatedPartyOp_1", "taxc-ictm", new Object[0])));
                            }else if(!ObjectUtils.isEmpty(idnumber) && idnumber.length() != 18){
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("境内自然人关联方居民身份证号码仅允许录入18位字符数数据，请修改。", "RelatedPartyOp_2", "taxc-ictm", new Object[0])));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取实体字段标识与显示名称对应关系
     */
    private Map<String, String> getFieldNameMap(String entityName) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        Map<String, EntityType> entityMap = entityType.getAllEntities();
        DataEntityPropertyCollection pros = entityMap.get(entityName).getProperties();
        // Properties without a display name are left out, and Collectors.toMap throws
        // IllegalStateException if two properties share a name.
        return pros.stream().filter(p -> p.getDisplayName() != null).collect(Collectors.toMap(o -> o.getName(), o -> o.getDisplayName().getLocaleValue()));
    }

    /**
     * 获取未填写的字段名称
     * @param keyList 字段标识
     * @param fieldNameMap  字段标识与显示名称对应关系
     */
    private List<String> getEmptyFieldName(List<String> keyList, Map<String, String> fieldNameMap, DynamicObject dynamicObject) {
        // Names are added in keyList order, so the message lists fields in the order of
        // CHECK_FIELD_KEY.
        List<String> fieldNameList = new ArrayList<>(keyList.size());
        for (String key : keyList) {
            Object obj = dynamicObject.get(key);
            // A numeric zero counts as empty; compareTo ignores scale, so 0.00 for registervalue
            // is listed as missing just as null is.
            if (EmptyCheckUtils.isEmpty(obj) || (obj instanceof BigDecimal && BigDecimal.ZERO.compareTo(new BigDecimal(String.valueOf(obj))) == 0)) {
                // A key with no display name in the map adds null to the list.
                fieldNameList.add(fieldNameMap.get(key));
            }

        }
        return fieldNameList;
    }
}
