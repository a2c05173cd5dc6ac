// Stand-in for the treasury framework's bill status (kd.tmc.fbp).
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
