// Stand-in for the platform's multilingual value as rows (localeid, name).
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public LocaleDynamicObjectCollection() {
    }

    /** One row per language of the given text. */
    public LocaleDynamicObjectCollection(LocaleString text) {
        super(new DynamicObjectType("multilanguagetext"), null);
        text.forEach((lang, v) -> {
            DynamicObject row = addNew();
            row.set("localeid", lang);
            row.set("name", v);
        });
    }
}
