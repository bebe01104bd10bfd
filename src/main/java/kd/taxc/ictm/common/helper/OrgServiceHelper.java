/*
 * Fetches organization records from the tctb OrgService business service and turns each returned
 * map into a tctb_org_entity dynamic object. Both methods take the same path: they invoke the
 * remote method, cast the result to a list of key-value maps, create one empty entity per map,
 * copy every key into the property of the same name, and collect the entities in the order
 * returned.
 */
package kd.taxc.ictm.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

public class OrgServiceHelper {

    //获取全量组织列表
    public static DynamicObjectCollection getOrgLists(){
        DynamicObjectCollection orgDys = new DynamicObjectCollection();
        // No arguments are passed, so the service alone decides which organizations come back.
        List<Map<String,Object>> list =(List<Map<String,Object>>) DispatchServiceHelper.invokeBizService("taxc", "tctb",
                "OrgService", "getOrgLists", new Object[] {});
        list.stream().forEach(node->{
            DynamicObject newDy = BusinessDataServiceHelper.newDynamicObject("tctb_org_entity");
            newDy.getDynamicObjectType().getProperties();
            node.keySet().stream().forEach(key->{
                newDy.set(key,node.get(key));
            });
            orgDys.add(newDy);
        });

        return orgDys;
    }

    public static DynamicObjectCollection queryOrgListByCondition(Map<String, List<Object>> condition){
        DynamicObjectCollection orgDys = new DynamicObjectCollection();
        // The condition map is sent as the only argument; it maps a field name to its allowed
        // values, the same shape that TreeUtils.convertParam builds.
        List<Map<String,Object>> list =(List<Map<String,Object>>) DispatchServiceHelper.invokeBizService("taxc", "tctb",
                "OrgService", "queryOrgListByCondition", new Object[] {condition});
        list.stream().forEach(node->{
            DynamicObject newDy = BusinessDataServiceHelper.newDynamicObject("tctb_org_entity");
            newDy.getDynamicObjectType().getProperties();
            node.keySet().stream().forEach(key->{
                newDy.set(key,node.get(key));
            });
            orgDys.add(newDy);
        });

        return orgDys;
    }
}
