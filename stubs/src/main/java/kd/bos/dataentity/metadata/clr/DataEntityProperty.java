// Stand-in for the platform's data entity property.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityProperty implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;

    public DataEntityProperty(String name, LocaleString displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return name;
    }
}
