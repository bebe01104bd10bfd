// Stand-in for the platform's create-new-data event (a plugin may supply the data entity).
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
    private Object dataEntity;

    public Object getDataEntity() {
        return dataEntity;
    }
}
