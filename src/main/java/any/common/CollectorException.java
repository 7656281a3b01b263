package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.text.MessageFormat;

/**
 * Exception carrying a collector error message: its id, the catalog it belongs to and its text,
 * whose {0}, {1}, ... are filled from the arguments.
 */
public class CollectorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of the error message, e.g. HCVHC0000E.
	 */
	private final String msgId;

	/**
	 * @param msgId - id of the error message.
	 * @param catalog - catalog the message id belongs to; the text given here is the one shown.
	 * @param text - text of the message, with {0}, {1}, ... for the arguments.
	 * @param args - arguments filled into the text.
	 */
	public CollectorException(String msgId, String catalog, String text, Object[] args) {
		super(MessageFormat.format(text, args));
		this.msgId = msgId;
	}

	/**
	 * @param collector - collector's instance the messages are returned by.
	 * @return the error message of this exception, for returning from the collector.
	 */
	public Message[] getErrorMessages(CollectorV2 collector) {
		return new Message[] { new Message(msgId, getMessage()) };
	}

	/**
	 * Gives the messages of a <code>CollectorException</code> and, for any other exception, one
	 * error message named by the exception's class, with its text.
	 *
	 * @param collector - collector's instance the messages are returned by.
	 * @param e - the failure.
	 * @return error messages for returning from the collector.
	 */
	public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e) {
		if (e instanceof CollectorException) {
			return ((CollectorException) e).getErrorMessages(collector);
		}
		return new Message[] { new Message(e.getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage()) };
	}
}
