// Stand-in for the platform's create-new-data event (a plain holder; the project's plugins only receive it).
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
