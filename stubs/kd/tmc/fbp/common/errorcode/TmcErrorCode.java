// Stand-in for the treasury framework's error codes (kd.tmc.fbp).
package kd.tmc.fbp.common.errorcode;

public enum TmcErrorCode {
    COMMON
}
