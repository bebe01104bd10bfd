// Stand-in for the tax base module's description of an entity field (passed through by the project, never read).
package kd.taxc.bdtaxr.common.util.metadata.domain;

public class EntityField {
}
