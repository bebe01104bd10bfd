// Stand-in for the tax base module's style of a template cell (JSON bean).
package kd.taxc.bdtaxr.common.refactor.template.domain;

public class Style {
    private Boolean locked;

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }
}
