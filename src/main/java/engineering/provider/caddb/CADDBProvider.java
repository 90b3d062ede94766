/*
 * Runs every CADDBQuery in a context against a CADDB database and turns the results into files.
 * executeCADDBQuery downloads the index, data, EnSight case and geometry files into a new
 * temporary directory, opens the database with the context's password, and uses one EnSight6Writer
 * for all the queries, so the case file written at the end lists every variable. A matrix query is
 * written to a Fortran-formatted file whose URL becomes its result table; any other query gets a
 * selected table and, when it is plotted, variable files from plot. Any failure is rethrown as a
 * RemoteException that carries the cause's message.
 */
package engineering.provider.caddb;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import caddb.Database;
import engineering.core.EngineeringConstants.PlotDataType;
import engineering.core.EngineeringConstants.PlotEntityType;
import engineering.core.EngineeringDataFormats;
import engineering.plotting.EnSight6Writer;
import engineering.plotting.PlotQuery;
import sorcer.core.context.Contexts;
import sorcer.core.provider.ServiceProvider;
import sorcer.service.Context;
import sorcer.util.GenericUtil;
import sorcer.vfe.util.Table;

/**
 * The CADDB provider: runs the CADDB queries of a context on the database files it names, writes
 * the plotted results as EnSight 6 files and matrices as Fortran-formatted files, and returns the
 * executed queries and the URLs of the files in the context. It renders no images.
 */
public class CADDBProvider extends ServiceProvider implements CADDBRemoteInterface, EngineeringDataFormats {

	/**
	 * The same array, with each query's result table now set, is put back under this path.
	 */
	static final String QUERY_PATH = "in/value/ASTROS/CADDB/QUERY";

	public Context executeCADDBQuery(Context context) throws RemoteException {
		try {
			// Each call writes into a directory of its own, so runs that share a scratch dir keep
			// their files apart; the directory is returned in the context and is not deleted here.
			File dir = Files.createTempDirectory(getScratchDir().toPath(), "caddb").toFile();
			// A wrong password makes the open fail, and that failure reaches the caller as the
			// RemoteException below.
			Database db = Database.open(download(context, "in/value/ASTROS/CADDB/IDX/INPUT", dir),
					download(context, "in/value/ASTROS/CADDB/D01/INPUT", dir),
					(String) context.getValue("in/value/ASTROS/CADDB/PW/INPUT"));
			File inputCase = download(context, "in/value/ENSIGHT/CASE", dir);
			// The geometry's node and element ids are read once, and every query's variables are
			// written against them.
			EnSight6Writer ensight = new EnSight6Writer(download(context, "in/value/ENSIGHT/GEOM", dir), dir);
			CADDBQuery[] queries = (CADDBQuery[]) context.getValue(QUERY_PATH);
			CADDBQueryExecutor executor = new CADDBQueryExecutor(db);
			// The suffix is the query's position counted from one, so the same attribute name used
			// in two queries still gives two distinct files, such as d_q1 and d_q3.
			for (int i = 0; i < queries.length; i++) {
				CADDBQuery query = queries[i];
				// The matrix file takes the name the query gives it, and its result table is one
				// row holding the file's URL; a matrix query is never plotted.
				if (query.isMatrixQuery()) {
					File file = new File(dir, query.getOutputFileName());
					executor.writeMatrix(query, file);
					Table table = new Table(new Object[] { "Output File URL" });
					table.addRow(new Object[] { putOutput(context, "ASTROS/CADDB/MATRIX", file, CADDB_MATRIX) });
					query.setQueryResultTable(table);
					continue;
				}
				query.setQueryResultTable(executor.select(query));
				if (query.isPlot())
					plot(query, "_q" + (i + 1), ensight, context);
			}
			// Replaces a trailing ".case" or appends when there is none: "m.case" becomes
			// "m_caddb.case", and "m" becomes "m_caddb.case".
			String caseName = inputCase.getName().replaceFirst("(\\.case)?$", "_caddb.case");
			// This must come after the loop, because the writer lists only the variables written
			// before it.
			putOutput(context, "ENSIGHT", ensight.writeCase(inputCase, caseName), ENSIGHT6_CASE);
			Contexts.putInValue(context, QUERY_PATH, queries, CADDB_QUERY_ARRAY);
			Contexts.putInValue(context, "out/value/provider/scratchDir", dir, PROVIDER_SCRATCH_DIR);
			return context;
		} catch (Exception e) {
			throw new RemoteException("CADDB query failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes a variable file for each attribute of the query's PlotQuery. The plotted column is the
	 * one setPlot names for that attribute when it is projected, else the last projected one; the
	 * first integer column holds the node or element ids.
	 */
	static void plot(CADDBQuery query, String suffix, EnSight6Writer ensight, Context context) throws Exception {
		Table table = query.getQueryResultTable();
		PlotQuery plot = query.getPlotQuery();
		// The ids are taken from the first column whose first-row value is an Integer: GRIDID for
		// OGRIDDSP, EID for EBAR.
		int idColumn = 0;
		while (table.getRowCount() > 0 && !(table.getValueAt(0, idColumn) instanceof Integer))
			idColumn++;
		for (int i = 0; i < plot.getAttributeNames().size(); i++) {
			// A plot attribute that is not projected falls back to the last column, so the test's
			// "S2" picks STRESS.
			int column = table.findColumn(query.getPlotAttributes()[i]);
			if (column < 0)
				column = table.getColumnCount() - 1;
			int term = Integer.parseInt(plot.getColNumberOfAttribute().get(i));
			// Characters other than letters, digits, "_" and "-" become "_", and the suffix is
			// added: "s 2" in the second query gives "s_2_q2".
			String name = plot.getAttributeNames().get(i).replaceAll("[^A-Za-z0-9_-]", "_") + suffix;
			PlotEntityType entity = plot.getPlotEntityType().get(i);
			PlotDataType data = plot.getPlotDataType().get(i);
			// Only these three pairs of entity and data type are written; any other pair throws
			// and fails the whole call.
			if (entity == PlotEntityType.ELEMENT && data == PlotDataType.RSCALAR) {
				Map<Integer, Double> values = new HashMap<Integer, Double>();
				for (int row = 0; row < table.getRowCount(); row++) {
					Object value = table.getValueAt(row, column);
					// An array value gives its term-th element and a plain value gives itself; a
					// later row with the same id replaces an earlier one.
					values.put((Integer) table.getValueAt(row, idColumn),
							value instanceof Object[] ? (Double) ((Object[]) value)[term] : (Double) value);
				}
				putOutput(context, "ENSIGHT", ensight.writeScalarPerElement(name, values), ENSIGHT6_SCALAR_PER_ELEMENT);
			} else if (entity == PlotEntityType.NODE && data == PlotDataType.RVECTOR) {
				putOutput(context, "ENSIGHT", ensight.writeVectorPerNode(name, vectors(table, idColumn, column)),
						ENSIGHT6_VECTOR_PER_NODE);
			} else if (entity == PlotEntityType.NODE && data == PlotDataType.COMPLEXVECTOR) {
				// the imaginary part (IDISP) is projected right after the real part (RDISP)
				Map<Integer, double[]> real = vectors(table, idColumn, column);
				Map<Integer, double[]> imaginary = vectors(table, idColumn, column + 1);
				for (File file : ensight.writeComplexVectorPerNode(name, real, imaginary))
					putOutput(context, "ENSIGHT", file, ENSIGHT6_CMPLX_VECTOR_PER_NODE);
				// The "_t" name keeps the four phase files, d_q3_t1 to d_q3_t4, apart from the
				// complex vector's _re and _im files.
				for (File file : ensight.writeTransientVectorPerNode(name + "_t", real, imaginary))
					putOutput(context, "ENSIGHT", file, ENSIGHT6_VECTOR_PER_NODE_TRNS);
			} else {
				throw new IllegalArgumentException("no EnSight plot of " + data + " per " + entity);
			}
		}
	}

	/** The first three terms of column in each row, by the id in idColumn. */
	private static Map<Integer, double[]> vectors(Table table, int idColumn, int column) {
		// Each array must have at least three terms; any terms after the third are dropped.
		Map<Integer, double[]> vectors = new HashMap<Integer, double[]>();
		for (int row = 0; row < table.getRowCount(); row++) {
			Object[] terms = (Object[]) table.getValueAt(row, column);
			vectors.put((Integer) table.getValueAt(row, idColumn),
					new double[] { (Double) terms[0], (Double) terms[1], (Double) terms[2] });
		}
		return vectors;
	}

	private static File download(Context context, String path, File dir) throws Exception {
		URL url = (URL) context.getValue(path);
		// The local file is named after the URL path's last segment, so the inputs need distinct
		// file names to avoid overwriting each other in dir.
		String[] segments = url.getFile().split("/");
		File file = new File(dir, segments[segments.length - 1]);
		GenericUtil.download(url, file);
		return file;
	}

	private static URL putOutput(Context context, String path, File file, String association)
			throws Exception {
		URL url = file.toURI().toURL();
		Contexts.putInValue(context, "out/value/" + path + "/" + file.getName(), url, association);
		return url;
	}
}
