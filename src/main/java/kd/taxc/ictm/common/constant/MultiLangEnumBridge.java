/*
 * Holds a default text with its resource ID and system type, and turns them into text for the
 * current language only when loadKDString is called. The stored values never change to match a
 * language.
 */
package kd.taxc.ictm.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言文本桥接：保存默认文本及资源信息，使用时再按当前语言加载
 */
public class MultiLangEnumBridge {

    /** 默认文本 */
    private String description;

    /** 资源ID */
    private String resourceID;

    /** 资源所属系统类型 */
    private String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * 加载当前语言的文本
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
