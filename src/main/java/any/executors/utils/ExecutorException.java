package any.executors.utils;

/**
 * Class representing CollectorExecutor exception.
 *
 */
public class ExecutorException
    extends Exception {
  /**
   * Fixed serial version so serialized instances stay compatible. Changing it makes instances
   * written under the old value fail to deserialize.
   */
  private static final long serialVersionUID = 4940221209136714478L;

  /**
   * Creates Default the <code>ExecutorException</code> object.
   */
  public ExecutorException() {
    super();
  }

  /**
   * Creates the <code>ExecutorException</code> with specified exception
   * message.
   *
   * @param message - an exception message.
   */
  public ExecutorException(String message) {
    super(message);
  }

  /**
   * Creates the <code>ExecutorException</code> with specified exception
   * message and and underlaying exception.
   *
   * @param message - an exception message.
   * @param cause - parent exception.
   */
  public ExecutorException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates the <code>ExecutorException</code> with underlaying exception.
   *
   * @param cause - underlaying exception.
   */
  public ExecutorException(Throwable cause) {
    super(cause);
  }
}
