// Stand-in for the tax base module's base of a plugin that computes a cell value from the context of the report.
package kd.taxc.bdtaxr.common.refactor.template.plugin;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCodeGetValueBasePlugin {

    /** The calling context; its parameters are the report's cell values by cell key. */
    protected Context context;

    public static class Context {
        private final Map<String, Object> param;

        public Context(Map<String, Object> param) {
            this.param = param == null ? new HashMap<>() : param;
        }

        public Map<String, Object> getParam() {
            return param;
        }
    }
}
