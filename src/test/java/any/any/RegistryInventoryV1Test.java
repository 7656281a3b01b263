/*
 * Tests the registry inventory collector through its CollectorV2 face, the way the host drives it:
 * loaded by class name, asked for its description, OS list, release, parameters and tables, then
 * run with executeV2. Each outcome is read from the returned Message array, errors by message id
 * and text, tables by name and data vector. The CitIni rule controls the cit.ini that CIT is
 * looked up in, and TemporaryFolder holds fake CIT homes whose scanner is a shell script. Tests
 * that set os.name to a Windows value put it back in a finally block, because a leaked value would
 * change later tests in the same JVM.
 */
package any.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import any.CitIni;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The collector as the host joins it: loaded by name, described, asked for its tables, executed.
 */
public class RegistryInventoryV1Test {

	@Rule
	public CitIni citIni = new CitIni();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reflection, as the host uses, so this also checks that the class has a public no-argument
	 * constructor and is a CollectorV2.
	 */
	private static CollectorV2 loadCollector() throws Exception {
		return (CollectorV2) Class.forName("any.any.RegistryInventoryV1").getConstructor().newInstance();
	}

	/**
	 * Makes a CIT home whose bin/wscanvpd is a shell script with the given body.
	 */
	private Path citHomeWithScanner(String body) throws Exception {
		// The folder is named cit under the test's temporary root, so this helper can be called
		// only once per test.
		Path home = folder.newFolder("cit").toPath();
		Path scanner = Files.createDirectories(home.resolve("bin")).resolve("wscanvpd");
		Files.write(scanner, ("#!/bin/sh\n" + body + "\n").getBytes("UTF-8"));
		// Without the execute bit the script cannot start, which takes the other error path,
		// HCVHC0006E.
		scanner.toFile().setExecutable(true);
		return home;
	}

	@Test
	public void describesItselfAndOffersTheCabinetParameterOnlyOnWindows() throws Exception {
		CollectorV2 collector = loadCollector();
		assertTrue(collector.getDescription().contains("Registry Scanner"));
		assertArrayEquals(new String[] { "AIX", "HP-UX", "LINUX", "SUNOS", "Windows" }, collector.getCompatibleOS());
		assertEquals(4, collector.getReleaseNumber());
		// This check expects the tests to run off Windows, where no parameter is offered; the
		// Windows os.name then gives WUA_CAB_FILE.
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
		// Two failures: a class that does not exist, and java.lang.Object, which loads but cannot
		// be cast. Both must end in IllegalStateException whose message names the class.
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
		// With no ini file CIT counts as not installed, and executeV2 returns this as one error
		// message rather than throwing.
		citIni.remove();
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

	@Test
	public void scansTheInstalledPackagesIntoThreeTablesAndRemovesItsTemporaryFiles() throws Exception {
		// stubs/cit resolves against the working directory, so the test runs from the project
		// root; the scripts listing taken before is compared after to show that no temporary files
		// are left there.
		citIni.write("CIT_HomeDirectory=" + new File("stubs/cit").getAbsolutePath(), "CIT_Version=2.1");
		String[] scriptsBefore = new File("scripts/any.any.RegistryInventoryV1").list();

		Message[] messages = loadCollector().executeV2();

		assertEquals(3, messages.length);
		assertEquals("CIT_REG_INST_PROD_V1", messages[0].getName());
		assertEquals("CIT_REG_INST_PATHS_V1", messages[1].getName());
		assertEquals("CIT_REG_INST_PATCHES_V1", messages[2].getName());
		Vector products = messages[0].getDataVector();
		assertEquals("INSTALL_PATH", ((String[]) products.get(0))[7]);
		// The expected products come from dpkg-query on this machine, so a Debian-style system is
		// needed: its first line must equal row columns 1 and 6, and its line count must equal the
		// data vector size minus the header row.
		Process dpkg = new ProcessBuilder("dpkg-query", "-W", "-f", "${Package} ${Version}\n").start();
		BufferedReader packages = new BufferedReader(new InputStreamReader(dpkg.getInputStream(), "UTF-8"));
		Object[] firstRow = (Object[]) products.get(1);
		assertEquals(packages.readLine(), firstRow[1] + " " + firstRow[6]);
		assertEquals(Integer.valueOf(1), firstRow[0]);
		int count = 1;
		while (packages.readLine() != null) {
			count++;
		}
		assertEquals(count, products.size() - 1);
		assertTrue(messages[1].getDataVector().size() > 1);
		// The patches table holds its header row alone.
		assertEquals(1, messages[2].getDataVector().size());
		assertArrayEquals(scriptsBefore, new File("scripts/any.any.RegistryInventoryV1").list());
	}

	/**
	 * The script writes 300000 bytes to each stream and exits 3; unless both streams are drained
	 * while the scanner runs, it blocks on a full pipe and the timeout fails the test.
	 */
	@Test(timeout = 60000)
	public void aScannerThatCannotStartOrExitsWithAnErrorCodeGivesAnErrorMessage() throws Exception {
		// More console output than a pipe holds, on both streams.
		Path home = citHomeWithScanner("head -c 300000 /dev/zero; head -c 300000 /dev/zero >&2; exit 3");
		citIni.write("CIT_HomeDirectory=" + home);
		String[] scriptsBefore = new File("scripts/any.any.RegistryInventoryV1").list();
		Message[] messages = loadCollector().executeV2();
		assertEquals("HCVHC0014E", messages[0].getName());
		assertTrue(messages[0].getErrorText(), messages[0].getErrorText().startsWith("The " + home + "/bin/wscanvpd -c "));
		assertTrue(messages[0].getErrorText(), messages[0].getErrorText().endsWith(" returned the following error code: 3."));

		// With the script gone the scanner cannot start at all.
		Files.delete(home.resolve("bin/wscanvpd"));
		messages = loadCollector().executeV2();
		assertEquals("HCVHC0006E", messages[0].getName());
		assertArrayEquals(scriptsBefore, new File("scripts/any.any.RegistryInventoryV1").list());
	}

	@Test
	public void handsTheCabinetParameterToTheScannerOnWindows() throws Exception {
		// The pom sets WINDIR for the tests; CITFinder looks for the ini in %WINDIR%\cit.
		Path iniDir = Files.createDirectories(Paths.get(System.getenv("WINDIR") + "\\cit"));
		// The script copies its second argument to config.xml in the CIT home and writes an empty
		// Vpd document to its fourth, so the config the collector built can be read back.
		Path home = citHomeWithScanner("cp \"$2\" \"$(dirname \"$0\")/../config.xml\" && echo '<Vpd/>' > \"$4\"");
		Files.write(iniDir.resolve("cit.ini"), ("CIT_HomeDirectory=" + home + "\n").getBytes("UTF-8"));
		CollectorV2 collector = loadCollector();
		// Handed as the host does, before execution.
		collector.addParameterValue("WUA_CAB_FILE", "updates.cab");

		// JDK 17 chooses how it starts processes from os.name when it first starts one.
		new ProcessBuilder("true").start().waitFor();
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		Message[] messages;
		try {
			messages = collector.executeV2();
		} finally {
			System.setProperty("os.name", osName);
		}

		assertEquals(3, messages.length);
		// The updateCabinetPath attribute of RegPlugin in that copied config must carry the value
		// handed in.
		assertEquals("updates.cab", XPathFactory.newInstance().newXPath().evaluate(
				"/IBM/CIT/Vpd/Plugins/Plugin[@name='RegPlugin']/Attribute[@name='updateCabinetPath']/@value",
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(home.resolve("config.xml").toFile())));
	}
}
