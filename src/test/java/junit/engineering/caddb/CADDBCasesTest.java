package junit.engineering.caddb;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs CADDBTester's nine cases, with its provider start and stop, in the build.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses(CADDBTester.class)
public class CADDBCasesTest {
}
