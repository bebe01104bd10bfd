/*
 * Maps each member-entity settlement field to the access item ID used to fetch its value, plus a
 * flag for whether only data involving group members counts. Only relateincome and
 * relatedinvestment set that flag; every other field fetches without that filter.
 */
package kd.taxc.ictm.common.enums;

import java.util.Arrays;

/**
 * 主体企业结算表（ictm_member_settle）中按规则取数的项目：字段标识、取数项目ID、是否需按集团内成员过滤
 */
public enum MemberEntityItemNameEnum {
    /** 关联方收入 */
    RELATE_INCOME("relateincome", 9001L, true),
    /** 收入总额 */
    ALL_INCOME("allincome", 9002L, false),
    /** 关联投资 */
    RELATED_INVESTMENT("relatedinvestment", 9003L, true),
    /** 税前利润（亏损） */
    SQLRHKS("sqlrhks", 9004L, false),
    /** 已缴所得税 */
    SJSDS("sjsds", 9005L, false),
    /** 计提当期所得税 */
    JTDQSDS("jtdqsds", 9006L, false),
    /** 留存收益 */
    RETAINED_EARNINGS("retainedearnings", 9007L, false),
    /** 有形资产 */
    TANGIBLE_ASSETS("tangibleassets", 9008L, false),
    /** 雇员人数 */
    EMPLOYEES_NUM("employeesnum", 9009L, false);

    /**
     * 结算表字段标识
     */
    private String field;

    /**
     * 取数项目ID（取数规则配置itemname的ID，也用作取数模板ID）
     */
    private Long itemId;

    /**
     * 是否只取与集团内成员（客户、供应商、关联方）发生的数据
     */
    private Boolean isNeed;

    MemberEntityItemNameEnum(String field, Long itemId, Boolean isNeed) {
        this.field = field;
        this.itemId = itemId;
        this.isNeed = isNeed;
    }

    public String getField() {
        return field;
    }

    public Long getItemId() {
        return itemId;
    }

    /**
     * A boxed Boolean, but every constant sets it to true or false, so it is never null for these
     * values.
     */
    public Boolean getIsNeed() {
        return isNeed;
    }

    /**
     * 根据字段标识获取枚举，不存在时返回null
     */
    public static MemberEntityItemNameEnum getByField(String field) {
        // Exact, case-sensitive match on the field key, where an unknown or null field gives null.
        // For example, "allincome" resolves to ALL_INCOME, whose item ID is 9002.
        return Arrays.stream(values()).filter(p -> p.getField().equals(field)).findFirst().orElse(null);
    }
}
