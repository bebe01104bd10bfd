// Stand-in for the tax base module's taxation systems and their ids (bastax_taxationsys).
package kd.taxc.bdtaxr.common.enums;

public enum TaxationsysMappingEnum {
    /** The Chinese taxation system. */
    CHN(1L);

    private final Long id;

    TaxationsysMappingEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
