/*
 * Scheduled task that writes one app blacklist record for the ictm app, but only when the current
 * time is on or after a fixed cutoff date and no blacklist row with the fixed id exists yet. The
 * existence check on that id keeps repeated scheduled runs from inserting the record a second
 * time.
 */
package kd.taxc.ictm.business.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

public class IctmAddAppblackTask extends AbstractTask {

	private static final Log logger = LogFactory.getLog(IctmAddAppblackTask.class);

	/**
	* 
	* 此方法会被系统调度到的方法，执行业务逻辑。
	* @param requestContext 请求上下文
	* @param params 调度参数
	* 
	*/

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
    	Date nowDate=new Date();
    	// The same fixed id is used both as the existence key and as the id of the row written, so
    	// once one run saves the row, later runs find it and skip.
    	long ictmId=1474718311714763698L;
    	if(nowDate.compareTo(DateUtils.stringToDate("2025-12-31")) >= 0
    			&&  !QueryServiceHelper.exists("bos_app_blacklist",ictmId)) {
    		logger.info("2025年12月31日ictm timeout");
    		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bos_app_blacklist");
            dynamicObject.set("id", ictmId);
            dynamicObject.set("appid", "1NT97NG7251K");
            dynamicObject.set("appnum", "ictm");
            dynamicObject.set("product", 1);
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    	}
    }

}
