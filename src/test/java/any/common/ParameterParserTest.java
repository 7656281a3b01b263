/*
 * Checks how ParameterParser reads WUA_CAB_FILE values handed to a collector: the default alone
 * when none are handed, the handed values in order, and an error once the two-value maximum is
 * passed.
 */
package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import any.any.RegistryInventoryV1;

import com.ibm.jac.CollectorV2;

import java.util.Arrays;

import org.junit.Test;

public class ParameterParserTest {

	/**
	 * JUnit creates a new test instance for each method, so values added in one test never reach
	 * another.
	 */
	private final CollectorV2 collector = new RegistryInventoryV1();

	/**
	 * Type 0, from 1 to 2 values, and wsusscan.cab as the default.
	 */
	private final CollectorParameter cabinet = new CollectorParameter("WUA_CAB_FILE", collector, 0, 1, 2, "wsusscan.cab");

	private Object parse() throws CollectorException {
		return new ParameterParser(collector).parseParameters(new CollectorParameter[] { cabinet }).get("WUA_CAB_FILE");
	}

	@Test
	public void givesTheDefaultAloneWhenNoValueWasHanded() throws CollectorException {
		assertEquals(Arrays.asList("wsusscan.cab"), parse());
	}

	@Test
	public void givesTheHandedValuesInOrder() throws CollectorException {
		collector.addParameterValue("WUA_CAB_FILE", "a.cab");
		collector.addParameterValue("WUA_CAB_FILE", "b.cab");
		assertEquals(Arrays.asList("a.cab", "b.cab"), parse());
	}

	@Test
	public void moreValuesThanAllowedIsAnError() {
		for (String value : new String[] { "a.cab", "b.cab", "c.cab" }) {
			collector.addParameterValue("WUA_CAB_FILE", value);
		}
		try {
			parse();
			fail();
		} catch (CollectorException e) {
			// Three values against a maximum of 2; the message is filled from the name, 1, 2 and
			// 3.
			assertEquals("The WUA_CAB_FILE parameter takes from 1 to 2 values, but 3 were given.", e.getMessage());
		}
	}
}
