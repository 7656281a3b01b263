/*
 * Checks that CollectorException fills its {n} placeholders into its message, and that
 * createErrorMessagesFromException turns it, or any other exception, into one error Message.
 */
package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import org.junit.Test;

public class CollectorExceptionTest {

	@Test
	public void fillsTheTextFromItsArgumentsIntoOneErrorMessage() {
		CollectorException e = new CollectorException("HCVHC0014E", "catalog",
				"The {0} executable file returned the following error code: {1}.", new Object[] { "wscanvpd", "3" });
		assertEquals("The wscanvpd executable file returned the following error code: 3.", e.getMessage());

		// The collector argument may be null here, since the conversion does not use it.
		Message[] messages = CollectorException.createErrorMessagesFromException(null, e);
		assertEquals(1, messages.length);
		assertTrue(messages[0].isError());
		assertEquals("HCVHC0014E", messages[0].getName());
		assertEquals(e.getMessage(), messages[0].getErrorText());
	}

	@Test
	public void anyOtherExceptionGivesAMessageWithItsText() {
		Message[] messages = CollectorException.createErrorMessagesFromException(null,
				new IllegalArgumentException("bad argument"));
		assertEquals(1, messages.length);
		assertTrue(messages[0].isError());
		// The text is the exception's own message; the name is its class name.
		assertEquals("bad argument", messages[0].getErrorText());
	}
}
