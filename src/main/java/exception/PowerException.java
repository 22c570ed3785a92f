package exception;

/** Raised when the module's power switch fails. */
public class PowerException extends RuntimeException {
}
