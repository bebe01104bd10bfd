// Stand-in for the platform's operation service: runs an entity's operation plugins and validators, then writes.
package kd.bos.servicehelper.operation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public class OperationServiceHelper {

    /**
     * Runs operation opKey of entityId on objs: the plugins of metadata op.opKey get onAddValidators, every
     * validator validates all rows, rows without errors are written (save/submit/audit: Store.save,
     * delete: Store.delete, enable/disable: field enable "1"/"0" saved, other keys: no write), then the plugins get afterExecuteOperationTransaction
     * with the written rows. A thrown exception ends the operation as a failed result with its message.
     */
    public static OperationResult executeOperate(String opKey, String entityId, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        OperateOption opt = option == null ? OperateOption.create() : option;
        try {
            List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
            // In this stub the plugins get only onAddValidators and
            // afterExecuteOperationTransaction, while the platform also raises other plugin
            // events, such as onPreparePropertys and beforeExecuteOperationTransaction.
            for (String cls : Metadata.opPlugins(entityId, opKey)) {
                AbstractOperationServicePlugIn p = (AbstractOperationServicePlugIn) Class.forName(cls).newInstance();
                p.setOption(opt);
                plugins.add(p);
            }
            AddValidatorsEventArgs va = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn p : plugins) {
                p.onAddValidators(va);
            }
            ExtendedDataEntity[] ext = new ExtendedDataEntity[objs.length];
            for (int i = 0; i < objs.length; i++) {
                ext[i] = new ExtendedDataEntity(objs[i], i);
            }
            boolean[] failed = new boolean[objs.length];
            for (AbstractValidator v : va.getValidators()) {
                v.setOperateKey(opKey);
                v.setDataEntities(ext);
                v.validate();
                for (OperateErrorInfo err : v.getErrors()) {
                    failed[err.getDataEntityIndex()] = true;
                    result.getAllErrorOrValidateInfo().add(err);
                }
            }
            String key = opKey.toLowerCase();
            boolean save = "save".equals(key) || "submit".equals(key) || "audit".equals(key);
            List<DynamicObject> done = new ArrayList<>();
            // Each row is written in turn with no transaction, so an exception partway through
            // leaves the earlier rows written; the platform runs an operation's writes inside a
            // database transaction.
            for (int i = 0; i < objs.length; i++) {
                if (failed[i]) {
                    continue;
                }
                DynamicObject obj = objs[i];
                if (save) {
                    Store.save(obj);
                } else if ("delete".equals(key)) {
                    Store.delete(entityId, obj.getPkValue());
                } else if ("enable".equals(key) || "disable".equals(key)) {
                    obj.set("enable", "enable".equals(key) ? "1" : "0");
                    Store.save(obj);
                }
                done.add(obj);
                result.getSuccessPkIds().add(obj.getPkValue());
            }
            if (!done.isEmpty()) {
                AfterOperationArgs after = new AfterOperationArgs(opKey, done.toArray(new DynamicObject[0]));
                for (AbstractOperationServicePlugIn p : plugins) {
                    p.afterExecuteOperationTransaction(after);
                }
            }
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            String msg = t.getMessage() == null ? t.toString() : t.getMessage();
            result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(msg, null, -1));
        }
        return result;
    }
}
