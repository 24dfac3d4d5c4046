/*
 * A checked exception whose constructors each pass their arguments straight to Exception, so
 * throwing it forces callers to catch or declare it.
 */
package kd.fi.er.common.exception.invoice;

public class InvoiceCloudException extends Exception {

  private static final long serialVersionUID = -1578826456044357527L;

  public InvoiceCloudException() {}

  public InvoiceCloudException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public InvoiceCloudException(String message, Throwable cause) {
    super(message, cause);
  }

  public InvoiceCloudException(String message) {
    super(message);
  }

  public InvoiceCloudException(Throwable cause) {
    super(cause);
  }

}
