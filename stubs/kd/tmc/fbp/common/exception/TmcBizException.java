// Stand-in for the treasury framework's business exception (kd.tmc.fbp): its message the args' text.
package kd.tmc.fbp.common.exception;

import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;

public class TmcBizException extends KDBizException {

    public TmcBizException(TmcErrorCode errorCode, String[] args) {
        super(String.join("", args));
    }
}
