/*
 * Tests CADDBQueryExecutor on a small database written to a temporary folder. executor() stores
 * the given entities and reopens them, constraints() supplies a five-row CONST relation, and each
 * test runs select or writeMatrix with a CADDBQuery. The tests cover filtering with a MAX
 * reduction, projection order, sorting on several keys, the errors for bad entities, attributes,
 * operators and value types, and the sparse column layout of a written matrix.
 */
package engineering.provider.caddb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import caddb.Database;
import caddb.Database.Matrix;
import caddb.Database.Relation;
import sorcer.vfe.util.Table;

public class CADDBQueryExecutorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The file names are fixed, so this can be called only once per test, because
	 * TemporaryFolder.newFile rejects a name that already exists.
	 */
	private CADDBQueryExecutor executor(Object... entities) throws Exception {
		File idx = folder.newFile("t.idx"), d01 = folder.newFile("t.d01");
		Database.write(idx, d01, "pw", entities);
		return new CADDBQueryExecutor(Database.open(idx, d01, "pw"));
	}

	private static Relation constraints() {
		Relation r = new Relation("CONST").attribute("NITER", 'I', 1).attribute("BCID", 'I', 1)
				.attribute("ETYPE", 'S', 8).attribute("EID", 'I', 1).attribute("CVAL", 'R', 2);
		// Database.write keeps reals as 32-bit floats; all these CVAL terms are exact in float, so
		// they read back equal to the doubles given here.
		r.add(1, 1, "QUAD4", 10, new Double[] { 0.5, 1.0 });
		r.add(2, 1, "QUAD4", 11, new Double[] { -0.25, 2.0 });
		r.add(2, 1, "TRIA3", 12, new Double[] { 0.75, 3.0 });
		r.add(2, 1, "QUAD4", 13, new Double[] { 0.125, 4.0 });
		r.add(3, 2, "QUAD4", 14, new Double[] { 0.0, 5.0 });
		return r;
	}

	private static List<Object> row(Table table, int row) {
		Object[] values = new Object[table.getColumnCount()];
		for (int col = 0; col < values.length; col++)
			values[col] = table.getValueAt(row, col);
		return Arrays.asList(values);
	}

	@Test
	public void selectsRowsMeetingEveryConditionAndProjectsInOrder() throws Exception {
		CADDBQuery query = new CADDBQuery("CONST   ", Arrays.asList("CVAL", "EID", "ETYPE"), "");
		// MAX takes the largest NITER among BCID 1 rows only: 2, not the 3 of BCID 2
		query.recond("NITER   ", "MAX ", "-1", "INT ");
		query.resetc("AND", "BCID", "EQ  ", "1", "INT ");
		query.resetc("AND", "ETYPE", "EQ  ", "QUAD4", "STR ");
		// The BCID 1 rows at NITER 2 are EIDs 11, 12 and 13; the ETYPE condition drops the TRIA3
		// row, EID 12.
		Table table = executor(constraints()).select(query);
		assertEquals(Arrays.asList("CVAL", "EID", "ETYPE"),
				Arrays.asList(table.getColumnName(0), table.getColumnName(1), table.getColumnName(2)));
		assertEquals(2, table.getRowCount());
		assertArrayEquals(new Double[] { -0.25, 2.0 }, (Double[]) table.getValueAt(0, 0));
		assertEquals(Arrays.asList(11, "QUAD4"), row(table, 0).subList(1, 3));
		assertEquals(13, table.getValueAt(1, 1));
	}

	@Test
	public void sortsOnEachAttributeInItsDirection() throws Exception {
		CADDBQuery query = new CADDBQuery("CONST", Arrays.asList("EID"), "");
		query.recond("BCID", "EQ  ", "1", "INT ");
		query.setSort("s", Arrays.asList("DES", "ASC"), Arrays.asList("NITER", "ETYPE"));
		// NITER descending puts the three NITER 2 rows first, and ETYPE ascending puts QUAD4
		// before TRIA3. EIDs 11 and 13 tie on both keys, so getting 11 first needs ties kept in
		// stored order.
		Table table = executor(constraints()).select(query);
		assertEquals(Arrays.asList(11, 13, 12, 10), Arrays.asList(table.getValueAt(0, 0), table.getValueAt(1, 0),
				table.getValueAt(2, 0), table.getValueAt(3, 0)));
	}

	@Test
	public void missingEntityAttributeAndOperatorsAreNamed() throws Exception {
		CADDBQueryExecutor executor = executor(constraints());
		CADDBQuery[] queries = { new CADDBQuery("OGPWG   ", Arrays.asList("MX"), ""),
				new CADDBQuery("CONST", Arrays.asList("MX"), ""), new CADDBQuery("CONST", Arrays.asList("EID"), ""),
				new CADDBQuery("CONST", Arrays.asList("EID"), "") };
		queries[2].recond("BCID", "NE  ", "1", "INT ");
		queries[3].recond("BCID", "EQ  ", "1", "RSP ");
		String[] messages = { "entity OGPWG not found", "has no attribute MX", "unsupported operator NE",
				"unsupported value type RSP" };
		for (int i = 0; i < queries.length; i++) {
			try {
				executor.select(queries[i]);
				// fail throws an AssertionError, which the catch below does not take, so a query
				// that succeeds fails the test.
				fail("no error for " + messages[i]);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(messages[i]));
			}
		}
	}

	@Test
	public void writesMatrixColumnsFromFirstToLastNonZeroTermInItsFormats() throws Exception {
		double[][] columns = { { 0, 1.5, 0, -0.000123456789 }, { 0, 0, 0, 0 }, { 12345.6789, 0, 0, 0 } };
		CADDBQuery query = new CADDBQuery("KAA", null, null, 1, "(4I8,A8) ", "(3I8)", "(2E16.9)", 1, "k.mat", "", 1);
		File file = folder.newFile("k.mat");
		// The header line holds 3 columns, 4 rows, form 1, type 2 and the name. Each column with a
		// non-zero term then gives its number, its first non-zero row and its term count. Column 1
		// writes rows 2 to 4, the zero between them included, and the all-zero column 2 writes
		// nothing. After the float store, 12345.6789 comes out as 0.123456787E+05.
		executor(new Matrix("KAA", 1, 2, columns)).writeMatrix(query, file);
		assertEquals(Arrays.asList("       3       4       1       2KAA     ", "       1       2       3",
				" 0.150000000E+01 0.000000000E+00", "-0.123456790E-03", "       3       1       1",
				" 0.123456787E+05"), Files.readAllLines(file.toPath()));
	}
}
