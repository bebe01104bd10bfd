// Stand-in for the tax base module's base of a dynamic-row fetch plugin (the base module calls query / globalDynrowQuery).
package kd.taxc.bdtaxr.common.refactor.template.plugin;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

public abstract class AbstractDynamicListBasePlugin {

    /** The rows of one dynamic-row item, one map per row. */
    public abstract List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo);

    /** The rows of every dynamic-row item the plugin fills (plugins marked with GlobalDynamicRowPluginFlag). */
    public abstract List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo);
}
