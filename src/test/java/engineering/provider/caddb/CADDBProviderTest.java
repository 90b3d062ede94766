/*
 * Runs the provider end to end on a small database built in a temporary folder: an OGRIDDSP
 * relation with two grid rows and an EBAR relation with one bar. run writes the database, geometry
 * and case files, puts their URLs, the password and the queries in a context, and calls
 * executeCADDBQuery on a provider whose scratch dir is a folder of the test. One test checks the
 * exact text of each kind of variable file and of the rewritten case file. The other checks that a
 * wrong password and a missing entity each come back as a RemoteException naming the cause.
 */
package engineering.provider.caddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import caddb.Database;
import caddb.Database.Relation;
import engineering.core.EngineeringConstants.PlotDataFormat;
import engineering.core.EngineeringConstants.PlotDataType;
import engineering.core.EngineeringConstants.PlotEntityType;
import engineering.core.EngineeringConstants.PlotShape;
import engineering.core.EngineeringConstants.PlotType;
import engineering.core.EngineeringDataFormats;
import engineering.plotting.PlotQuery;
import sorcer.core.context.ServiceContext;
import sorcer.service.Context;

/**
 * The interface is implemented only to use its association constants without qualifying them.
 */
public class CADDBProviderTest implements EngineeringDataFormats {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The provider on a database of one bar (element 5) on nodes 7 and 9, with password "pw". */
	private Context run(String password, CADDBQuery... queries) throws Exception {
		File in = folder.newFolder("in");
		Relation grid = new Relation("OGRIDDSP").attribute("GRIDID", 'I', 1).attribute("SUBCASE", 'I', 1)
				.attribute("RDISP", 'R', 3).attribute("IDISP", 'R', 3);
		// Only node 9 is in subcase 1, so the nodal queries' EQ condition keeps just its row, and
		// node 7 must be written as zeros.
		grid.add(9, 1, new Double[] { 1.0, 2.0, 3.0 }, new Double[] { 4.0, 5.0, 6.0 });
		grid.add(7, 2, new Double[] { 7.0, 8.0, 9.0 }, new Double[] { 1.0, 1.0, 1.0 });
		Relation bar = new Relation("EBAR").attribute("EID", 'I', 1).attribute("STRESS", 'R', 2);
		bar.add(5, new Double[] { 1.5, 2.5 });
		Database.write(new File(in, "m.idx"), new File(in, "m.d01"), "pw", grid, bar);
		// Two nodes with given ids 7 and 9, and one part holding a single bar2 element, id 5; the
		// ids sit in the first eight columns, where the writer reads them.
		Files.writeString(new File(in, "m.geo").toPath(), "m\nm\nnode id given\nelement id given\ncoordinates\n"
				+ "       2\n       7 0.00000E+00 0.00000E+00 0.00000E+00\n       9 1.00000E+00 0.00000E+00 0.00000E+00\n"
				+ "part 1\nbar\nbar2\n       1\n       5       7       9\n");
		// The input case already has a VARIABLE section, which the provider must drop and write
		// anew.
		Files.writeString(new File(in, "m.case").toPath(), "FORMAT\ntype: ensight\n\nGEOMETRY\nmodel: m.geo\n\n"
				+ "VARIABLE\nscalar per node: old old\n");
		Context context = new ServiceContext("c", "c");
		String[][] inputs = { { "ASTROS/CADDB/IDX/INPUT", "m.idx" }, { "ASTROS/CADDB/D01/INPUT", "m.d01" },
				{ "ENSIGHT/CASE", "m.case" }, { "ENSIGHT/GEOM", "m.geo" } };
		for (String[] input : inputs)
			context.putValue("in/value/" + input[0], new File(in, input[1]).toURI().toURL());
		context.putValue("in/value/ASTROS/CADDB/PW/INPUT", password);
		context.putValue(CADDBProvider.QUERY_PATH, queries);
		File scratch = folder.newFolder("scratch");
		// Overriding getScratchDir keeps the provider's temporary directories inside the test's
		// folder.
		return new CADDBProvider() {
			protected File getScratchDir() {
				return scratch;
			}
		}.executeCADDBQuery(context);
	}

	private static CADDBQuery nodal(PlotDataType type, String... attributes) {
		CADDBQuery query = new CADDBQuery("OGRIDDSP", Arrays.asList(attributes), "");
		// The padded "EQ  " and "INT " check that the executor trims the operator and the type.
		query.recond("SUBCASE", "EQ  ", "1", "INT ");
		query.setPlot(new String[] { "RDISP" }, PlotDataFormat.VTK, CADDBConstants.PlotOnGeometry.STRUCTURAL, true);
		// Attribute "d" names the files; node plots take all three vector terms, so column number
		// "2" has no effect on them.
		query.setPlotQuery(new PlotQuery(null, null, null, "d", "in", PlotType.CONTOUR, PlotShape.DEFORMED, "1.0",
				PlotEntityType.NODE, type, "2", "0", ""));
		return query;
	}

	private static String read(Context context, String association, int index) throws Exception {
		// The test relies on the marked URLs coming in the order they were written, so index 1 of
		// the complex files is the _im file, written after _re.
		return Files.readString(new File(((URL) context.getMarkedValues(association).get(index)).toURI()).toPath());
	}

	@Test
	public void writesEnSightVariablesAndTheirCase() throws Exception {
		CADDBQuery element = new CADDBQuery("EBAR", Arrays.asList("EID", "STRESS"), "");
		// "S2" is not projected, so the last column is plotted, its element 1 by the column number
		element.setPlot(new String[] { "S2" }, PlotDataFormat.VTK, CADDBConstants.PlotOnGeometry.STRUCTURAL, true);
		element.setPlotQuery(new PlotQuery(null, null, null, "s 2", " ", PlotType.CHECKERBOARD,
				PlotShape.NOTDEFORMED, "1.0", PlotEntityType.ELEMENT, PlotDataType.RSCALAR, "1", "0", ""));
		Context out = run("pw", nodal(PlotDataType.RVECTOR, "GRIDID", "RDISP"), element,
				nodal(PlotDataType.COMPLEXVECTOR, "GRIDID", "RDISP", "IDISP"));
		// Node 7 comes first in the geometry and has no subcase-1 row, so its three zeros come
		// before node 9's values.
		String zeros = " 0.00000E+00 0.00000E+00 0.00000E+00";
		assertEquals("d_q1\n" + zeros + " 1.00000E+00 2.00000E+00 3.00000E+00\n",
				read(out, ENSIGHT6_VECTOR_PER_NODE, 0));
		// The part header and element type come from the geometry, and bar 5's value is STRESS
		// term 1.
		assertEquals("s_2_q2\npart 1\nbar2\n 2.50000E+00\n", read(out, ENSIGHT6_SCALAR_PER_ELEMENT, 0));
		assertEquals("d_q3_im\n" + zeros + " 4.00000E+00 5.00000E+00 6.00000E+00\n",
				read(out, ENSIGHT6_CMPLX_VECTOR_PER_NODE, 1));
		// a quarter turn: the real part of (re + i im) i is -im
		assertEquals("d_q3_t2\n" + zeros + "-4.00000E+00-5.00000E+00-6.00000E+00\n",
				read(out, ENSIGHT6_VECTOR_PER_NODE_TRNS, 1));
		// One transient file for each of the four phases.
		assertEquals(4, out.getMarkedValues(ENSIGHT6_VECTOR_PER_NODE_TRNS).size());
		assertTrue(out.getMarkedValues(ENSIGHT6_CASE).get(0).toString().endsWith("/m_caddb.case"));
		// The old scalar variable is gone, and a TIME section follows because a transient vector
		// was written.
		assertEquals("FORMAT\ntype: ensight\n\nGEOMETRY\nmodel: m.geo\n\nVARIABLE\nvector per node: d_q1 d_q1\n"
				+ "scalar per element: s_2_q2 s_2_q2\ncomplex vector per node: d_q3 d_q3_re d_q3_im 0.0\n"
				+ "vector per node: 1 d_q3_t d_q3_t*\n\nTIME\ntime set: 1\nnumber of steps: 4\n"
				+ "filename start number: 1\nfilename increment: 1\ntime values: 0.0 90.0 180.0 270.0\n",
				read(out, ENSIGHT6_CASE, 0));
	}

	@Test
	public void failsNamingAWrongPasswordOrAMissingEntity() throws Exception {
		for (String[] error : new String[][] { { "secret", "OGRIDDSP", "wrong password" },
				{ "pw", "OGPWG", "entity OGPWG not found" } }) {
			// Recreating the folder lets run make "in" and "scratch" again, since
			// TemporaryFolder.newFolder fails on a folder that already exists.
			folder.delete();
			folder.create();
			try {
				// A bare query with no conditions and no plot is enough, because the expected
				// failure comes when the database is opened or when the entity is looked up.
				run(error[0], new CADDBQuery(error[1], Arrays.asList("GRIDID"), ""));
				fail("no error for " + error[2]);
			} catch (RemoteException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(error[2]));
			}
		}
	}
}
