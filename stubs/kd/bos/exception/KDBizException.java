// Stand-in for the low-code platform's business exception (kd.bos).
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
