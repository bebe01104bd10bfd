// Stand-in for the platform's one imported row handed to import plugins.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final JSONObject data;

    public ImportBillData(JSONObject data) {
        this.data = data;
    }

    /** The row's values by field key; changes made here are what gets saved. */
    public JSONObject getData() {
        return data;
    }
}
