package any.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import any.CitIni;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;

/**
 * The collector as the host joins it: loaded by name, described, asked for its tables, executed.
 */
public class RegistryInventoryV1Test {

	@Rule
	public CitIni citIni = new CitIni();

	private static CollectorV2 loadCollector() throws Exception {
		return (CollectorV2) Class.forName("any.any.RegistryInventoryV1").getConstructor().newInstance();
	}

	@Test
	public void describesItselfAndOffersTheCabinetParameterOnlyOnWindows() throws Exception {
		CollectorV2 collector = loadCollector();
		assertTrue(collector.getDescription().contains("Registry Scanner"));
		assertArrayEquals(new String[] { "AIX", "HP-UX", "LINUX", "SUNOS", "Windows" }, collector.getCompatibleOS());
		assertEquals(4, collector.getReleaseNumber());
		assertEquals(Collections.emptyList(), collector.getParameters());

		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try {
			assertEquals(Arrays.asList("WUA_CAB_FILE"), collector.getParameters());
		} finally {
			System.setProperty("os.name", osName);
		}
	}

	@Test
	public void definesTheThreeTablesWithTheirColumns() throws Exception {
		CollectorTable[] tables = loadCollector().getTables();
		assertEquals(3, tables.length);
		assertEquals("CIT_REG_INST_PROD_V1", tables[0].getName());
		assertEquals("CIT_REG_INST_PATHS_V1", tables[1].getName());
		assertEquals("CIT_REG_INST_PATCHES_V1", tables[2].getName());
		assertEquals(8, tables[0].getColumns().size());
		assertEquals(7, tables[1].getColumns().size());
		assertEquals(7, tables[2].getColumns().size());
		assertEquals("PATCH_ID", tables[2].getColumns().get(3).getName());
		assertEquals(1024, tables[2].getColumns().get(3).getSize());
	}

	@Test
	public void aTablesProviderThatCannotBeLoadedOrCastEndsInIllegalStateException() {
		for (final String provider : new String[] { "any.any.NoSuchProvider", "java.lang.Object" }) {
			try {
				new RegistryInventoryV1() {
					protected String getCollectorTablesProviderClassName() {
						return provider;
					}
				}.getTables();
				fail(provider);
			} catch (IllegalStateException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(provider));
			}
		}
	}

	@Test
	public void reportsCitNotInstalledAsAnErrorMessage() throws Exception {
		citIni.write("CIT_HomeDirectory=/nonexistent/cit", "CIT_Version=2.1");
		Message[] messages = loadCollector().executeV2();
		assertEquals(1, messages.length);
		assertTrue(messages[0].isError());
		assertEquals("HCVHC0000E", messages[0].getName());
		assertEquals("Cit is not installed.", messages[0].getErrorText());
	}

	@Test
	public void anExecutorThatCannotBeLoadedGivesAnErrorMessage() {
		Message[] messages = new RegistryInventoryV1() {
			protected String getCollectorExecutorClassName() {
				return "any.executors.NoSuchExecutor";
			}
		}.executeV2();
		assertEquals(1, messages.length);
		assertTrue(messages[0].isError());
		assertTrue(messages[0].getErrorText().contains("any.executors.NoSuchExecutor"));
	}
}
