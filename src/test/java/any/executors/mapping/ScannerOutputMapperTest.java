/*
 * Tests ScannerOutputMapper, built from a mapping file and applied to scanner output files, both
 * written into a temporary folder. Table R has one column per type plus two columns whose XPath
 * matches no node or several; table U's record node matches nothing. The tests check table names,
 * headers and records, that a RecordsFilter drops records by their document or by their values,
 * and that a missing output file raises ExecutorException.
 */
package any.executors.mapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import any.executors.utils.ExecutorException;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class ScannerOutputMapperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ScannerOutputMapper mapper;

	/**
	 * Size 0 is given where the column's size plays no part in the checks.
	 */
	private static String column(String name, String sqlType, int size, String xpath) {
		return "<column><name>" + name + "</name><sqlType>" + sqlType + "</sqlType><size>" + size + "</size><xpath>" + xpath
				+ "</xpath></column>";
	}

	private File write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	@Before
	public void readMapping() throws Exception {
		mapper = new ScannerOutputMapper(write("mapping.xml", "<scannerOutputMapping>"
				+ "<table><name>R</name><recordNode>/out/r</recordNode>" + column("S", "varchar", 3, "/r/s")
				+ column("I", "integer", 0, "/r/i") + column("B", "bool", 0, "/r/b") + column("L", "bigint", 0, "/r/l")
				+ column("T", "timestamp", 0, "/r/t") + column("NONE", "varchar", 9, "/r/none")
				+ column("SEVERAL", "varchar", 9, "/r/m") + "</table>"
				+ "<table><name>U</name><recordNode>/out/u</recordNode>" + column("S", "varchar", 9, "/u/s") + "</table>"
				+ "</scannerOutputMapping>"));
	}

	@Test
	public void convertsEachSingleMatchByItsTypeAndGivesNullForNoneOrSeveral() throws Exception {
		// a&amp;cdef parses to a&cdef and is cut to size 3, giving a&c; 9000000000 exceeds the int
		// range, hence a Long. /r/none matches nothing and /r/m matches twice, so both give null.
		List<Table> tables = mapper.mapOutputFile(write("out.xml", "<out><r><s>a&amp;cdef</s><i>42</i><b>true</b>"
				+ "<l>9000000000</l><t>2024-01-31 12:30:00</t><m>1</m><m>2</m></r><r><b>TRUE</b></r></out>"));
		assertEquals(2, tables.size());
		assertEquals("R", tables.get(0).getName());
		assertArrayEquals(new String[] { "S", "I", "B", "L", "T", "NONE", "SEVERAL" }, tables.get(0).getHeader());
		assertEquals(2, tables.get(0).getRecords().size());
		assertArrayEquals(new Object[] { "a&c", 42, (short) 1, 9000000000L, Timestamp.valueOf("2024-01-31 12:30:00"), null, null },
				tables.get(0).getRecords().get(0));
		// Uppercase TRUE maps to 0, not 1.
		assertEquals((short) 0, tables.get(0).getRecords().get(1)[2]);
		assertEquals("U", tables.get(1).getName());
		// U still appears, with no records, so both tables are returned.
		assertTrue(tables.get(1).getRecords().isEmpty());
	}

	@Test
	public void aFilterDropsRecordsByDocumentOrByValues() throws Exception {
		List<Table> tables = mapper.mapOutputFile(write("out.xml", "<out><r><s>doc</s></r><r><i>7</i></r><r><s>kept</s></r></out>"),
				new RecordsFilter() {
					public boolean shouldFilter(Document doc) {
						return "doc".equals(doc.getDocumentElement().getTextContent());
					}

					public boolean shouldFilter(Object[] data) {
						return Integer.valueOf(7).equals(data[1]);
					}
				});
		assertEquals(1, tables.get(0).getRecords().size());
		assertEquals("kep", tables.get(0).getRecords().get(0)[0]);
	}

	@Test
	public void aMissingOutputFileIsAnExecutorException() {
		try {
			mapper.mapOutputFile(new File(folder.getRoot(), "missing.xml"));
			fail();
		} catch (ExecutorException e) {
			// The missing file surfaces as the cause, not as the exception itself.
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}
}
