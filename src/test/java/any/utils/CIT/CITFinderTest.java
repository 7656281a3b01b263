/*
 * Checks CITFinder against a cit.ini written by the CitIni rule: a home that exists gives an
 * installed CIT with all of its fields, while a home that is missing gives not installed.
 */
package any.utils.CIT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import any.CitIni;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CITFinderTest {

	@Rule
	public CitIni citIni = new CitIni();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheIniOfAnInstallationWhoseHomeExists() throws Exception {
		File home = folder.getRoot();
		// Version 2.1.3 splits into major 2 and minor 1, and the exploiters split on the colon
		// into a and b. The line without an equals sign is skipped, and only keys the finder does
		// not know, here Vendor, are left in getCitIniProperties.
		citIni.write("CIT_HomeDirectory=" + home, "CIT_Version=2.1.3", "CIT_Exploiters=a:b", "no property here", "Vendor=x");
		CITFinder finder = new CITFinder();
		assertTrue(finder.isCitInstalled());
		assertEquals(home, finder.getCitHomeDirectory());
		assertEquals(new File(home, "bin"), finder.getCitBinDirectory());
		assertEquals("2.1.3", finder.getCitVersion());
		assertEquals(2, finder.getCitMajorVersion());
		assertEquals(1, finder.getCitMinorVersion());
		assertEquals(Arrays.asList("a", "b"), finder.getExploiters());
		assertEquals(Collections.singletonMap("Vendor", "x"), finder.getCitIniProperties());
	}

	@Test
	public void isNotInstalledWhenTheHomeDirectoryIsMissing() throws Exception {
		// The home names a folder that is never created.
		citIni.write("CIT_HomeDirectory=" + new File(folder.getRoot(), "missing"), "CIT_Version=2.1");
		CITFinder finder = new CITFinder();
		assertFalse(finder.isCitInstalled());
		assertNull(finder.getCitHomeDirectory());
	}
}
