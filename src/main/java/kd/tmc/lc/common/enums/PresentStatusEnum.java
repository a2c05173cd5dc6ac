/*
 * Presentation status codes; the one constant stands for the stored value "register".
 */
package kd.tmc.lc.common.enums;

/**
 * 交单状态
 */
public enum PresentStatusEnum {
    /**
     * 交单登记
     */
    PRESENT_REGISTER("register");

    private final String value;

    PresentStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
