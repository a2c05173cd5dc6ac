// Stand-in for the treasury framework's report org query way (kd.tmc.fbp).
package kd.tmc.fbp.common.enums;

public enum ReportOrgQueryWayEnum {
    ORGVIEW("orgview");

    private final String value;

    ReportOrgQueryWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
