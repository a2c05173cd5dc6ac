package kd.tmc.lc.common.property;

/**
 * 信用证属性
 */
public class LetterCreditProp {
    /**
     * 进口信用证
     */
    public static final String ISNATIONALCARD = "isnationalcard";
}
