/*
 * Checks that %NAME% parts are replaced by environment values, also when two are adjacent, and
 * literal text is kept.
 */
package any.utils.CIT;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WindowsPathEvaluatorTest {

	@Test
	public void expandsVariablesFromTheEnvironmentAndKeepsLiteralText() {
		assertEquals(System.getenv("HOME") + "\\cit", new WindowsPathEvaluator("%HOME%\\cit").evaluatePath());
		assertEquals(System.getenv("HOME") + System.getenv("PATH") + "\\cit",
				new WindowsPathEvaluator("%HOME%%PATH%\\cit").evaluatePath());
	}
}
