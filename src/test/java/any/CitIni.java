package any;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;

/**
 * Writes /etc/cit/cit.ini, where CITFinder looks for it off Windows, and puts back afterwards
 * what was there.
 */
public class CitIni extends ExternalResource {

	private static final Path DIR = Paths.get("/etc/cit");

	private static final Path INI = DIR.resolve("cit.ini");

	private boolean dirExisted;

	private byte[] saved;

	@Override
	protected void before() throws IOException {
		dirExisted = Files.isDirectory(DIR);
		saved = Files.exists(INI) ? Files.readAllBytes(INI) : null;
	}

	/**
	 * Writes the ini file with the given lines.
	 */
	public void write(String... lines) throws IOException {
		Files.createDirectories(DIR);
		Files.write(INI, String.join("\n", lines).concat("\n").getBytes("UTF-8"));
	}

	/**
	 * Removes the ini file, as on a machine without CIT.
	 */
	public void remove() throws IOException {
		Files.deleteIfExists(INI);
	}

	@Override
	protected void after() {
		try {
			if (saved != null) {
				Files.write(INI, saved);
			} else {
				Files.deleteIfExists(INI);
				if (!dirExisted) {
					Files.deleteIfExists(DIR);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
