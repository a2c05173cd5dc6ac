/*
 * Arrival status codes; the one constant stands for the stored value "register".
 */
package kd.tmc.lc.common.enums;

/**
 * 到单状态
 */
public enum ArrivalStatusEnum {
    /**
     * 到单登记
     */
    ARRIVAL_REGISTER("register");

    private final String value;

    ArrivalStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
