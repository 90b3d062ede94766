/*
 * Checks through reflection that CADDBTester's copyJunitFilesandCreateURLs, given an empty junit
 * data folder, fails with a message naming case A1.
 */
package junit.engineering.caddb;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CADDBTesterInputTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A case whose junit input files are missing stops at the copy, naming the case. */
	@Test
	public void missingInputFileStopsTheCase() throws Exception {
		CADDBTester caddbTester = new CADDBTester();
		caddbTester.init();
		Method copy = CADDBTester.class.getDeclaredMethod("copyJunitFilesandCreateURLs", File.class, File.class,
				String.class);
		copy.setAccessible(true);
		try {
			// Both folders are new and empty, so no input file of case A1 can be found.
			copy.invoke(caddbTester, folder.newFolder("junit-data"), folder.newFolder("scratch"), "A1");
			fail("a missing input file was not reported");
		} catch (InvocationTargetException e) {
			// Reflection wraps the method's own exception in an InvocationTargetException, so the
			// message is read from its cause.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("case A1"));
		}
	}
}
