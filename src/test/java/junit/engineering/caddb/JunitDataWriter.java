/*
 * Generates three synthetic swept-surface models, wing86, wing and wingtail, and their results for
 * CADDBTester's cases. main builds each Model with surface(), whose grids, quads and span every
 * other helper reads. writeModel then writes the EnSight and VTK files and creates the model
 * folder, so it must run before copyInputs, which copies those files, and before Database.write,
 * whose output streams create no folders. The add* helpers fill result relations with smooth
 * fields of chordwise and spanwise position, and each model's relations are saved as an .idx/.d01
 * pair with its password.
 */
package junit.engineering.caddb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import caddb.Database;
import caddb.Database.Matrix;
import caddb.Database.Relation;

/**
 * Writes the input models and databases of CADDBTester's cases into the junit data dir given as
 * the first argument. Run it with the test classpath; its output is committed.
 */
public class JunitDataWriter {

	/** A model: structural grids (x, y) with quad4 elements, and aero control points (x, y). */
	static class Model {
		final String name;
		/**
		 * Each entry is x, y and the chordwise fraction, which is 0 on the first row and 1 on the
		 * last; writeModel writes z as 0 instead of this fraction.
		 */
		final List<double[]> grids = new ArrayList<double[]>();
		final List<int[]> quads = new ArrayList<int[]>();
		final List<double[]> controlPoints = new ArrayList<double[]>();
		/**
		 * Holds the largest y0 + length over all surfaces; the result helpers take eta = y / span,
		 * so eta reaches 1 only at the farthest tip.
		 */
		double span;

		Model(String name) {
			this.name = name;
		}

		/** A strip of rows x columns grids, chord-wise by row, with its quads. */
		void surface(double x0, double y0, double chord, double length, int rows, int columns) {
			int first = grids.size();
			// Grids go column by column with rows innermost, so grid (c, r) gets id first + c *
			// rows + r + 1, and x moves aft by 0.3 of length from root to tip. Rows and columns
			// must each be at least 2, or the divisions by rows - 1 and columns - 1 give NaN or
			// infinite coordinates.
			for (int c = 0; c < columns; c++)
				for (int r = 0; r < rows; r++)
					grids.add(new double[] { x0 + chord * r / (rows - 1) + 0.3 * length * c / (columns - 1),
							y0 + length * c / (columns - 1), (double) r / (rows - 1) });
			for (int c = 0; c + 1 < columns; c++)
				for (int r = 0; r + 1 < rows; r++) {
					// With rows 2 and first 0, the first cell gives n = 1 and the quad {1, 2, 4,
					// 3}.
					int n = first + c * rows + r + 1;
					quads.add(new int[] { n, n + 1, n + rows + 1, n + rows });
				}
			span = Math.max(span, y0 + length);
		}
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		Model wing86 = new Model("wing86");
		wing86.surface(0, 0, 20, 126, 2, 43);
		writeModel(wing86, new File(dir, "A1"), false);
		Relation grid = gridDisplacements(), stress = stresses();
		addDisplacements(grid, wing86, 1, 1, 1, 1, 1.13753, false);
		addDisplacements(grid, wing86, 1, 2, 1, 1, -0.8, false);
		addDisplacements(grid, wing86, 2, 1, 1, 1, 0.6, false);
		addDisplacements(grid, wing86, 1, 1, 2, 1, 2.5, false);
		addStresses(stress, wing86, 1, 1, 1, 1000);
		addStresses(stress, wing86, 1, 2, 1, -700);
		Database.write(new File(dir, "A1/wing86.idx"), new File(dir, "A1/wing86.d01"), "wing86pw", grid, stress);

		Model wing = new Model("wing");
		wing.surface(0, 0, 20, 80, 2, 3);
		wing.controlPoints.add(new double[] { 15, 20 });
		wing.controlPoints.add(new double[] { 27, 60 });
		writeModel(wing, new File(dir, "wing"), true);
		copyInputs(wing, dir, "A3", "A4", "A5", "A6", "A7");
		grid = gridDisplacements();
		stress = stresses();
		Relation aeroGrid = aeroDisplacements(), aeroLoad = aeroLoads();
		addDisplacements(grid, wing, 1, 1, 1, 1, 1.2, false);
		for (int bcid = 1; bcid <= 2; bcid++)
			for (int mode = 1; mode <= 4; mode++)
				addDisplacements(grid, wing, bcid, mode, 2, 1, (mode % 2 == 0 ? -1 : 1) * (0.5 + 0.1 * mode + bcid), false);
		for (int bcid = 1; bcid <= 3; bcid++) {
			addDisplacements(grid, wing, bcid, 1, 3, 1, 0.4 * bcid, false);
			addAeroDisplacements(aeroGrid, wing, bcid, 1, 3, 0, 0.45 * bcid);
			addAeroLoads(aeroLoad, wing, bcid, 1, 3, 2 + bcid);
		}
		addAeroLoads(aeroLoad, wing, 1, 2, 3, -9);
		for (int bcid = 1; bcid <= 2; bcid++) {
			addDisplacements(grid, wing, bcid, 2, 4, 1, 0.9 + bcid, true);
			for (int mode = 1; mode <= 4; mode++)
				addAeroDisplacements(aeroGrid, wing, bcid, 1, 4, mode, 0.3 * mode + bcid);
		}
		addStresses(stress, wing, 1, 1, 1, 1500);
		addStresses(stress, wing, 1, 1, 3, 900);
		// There are six degrees of freedom per grid, so the matrix is 36 x 36 for 6 grids. Only
		// the translations get mass, 0.0125 times the 1-based grid number: grid 1 has 0.0125 and
		// grid 6 has 0.075.
		double[][] mass = new double[6 * wing.grids.size()][6 * wing.grids.size()];
		for (int dof = 0; dof < mass.length; dof++)
			if (dof % 6 < 3)
				mass[dof][dof] = 0.0125 * (1 + dof / 6);
		Database.write(new File(dir, "wing/wing.idx"), new File(dir, "wing/wing.d01"), "wingpw", grid, aeroGrid,
				aeroLoad, stress, new Matrix("MGG", 6, 1, mass));

		Model wingtail = new Model("wingtail");
		// Three 2 by 2 surfaces give 12 grids and 3 quads, with ids running on across surfaces.
		// span stays 80, so the later surfaces reach at most eta 30 / 80.
		wingtail.surface(0, 0, 20, 80, 2, 2);
		wingtail.surface(120, 0, 12, 30, 2, 2);
		wingtail.surface(140, 0, 14, 25, 2, 2);
		wingtail.controlPoints.add(new double[] { 20, 40 });
		wingtail.controlPoints.add(new double[] { 130, 15 });
		wingtail.controlPoints.add(new double[] { 150, 12 });
		writeModel(wingtail, new File(dir, "wingtail"), true);
		copyInputs(wingtail, dir, "O1");
		grid = gridDisplacements();
		aeroGrid = aeroDisplacements();
		aeroLoad = aeroLoads();
		for (int bcid = 1; bcid <= 3; bcid++) {
			addDisplacements(grid, wingtail, bcid, 1, 3, 1, 0.7 * bcid, false);
			addAeroDisplacements(aeroGrid, wingtail, bcid, 1, 3, 0, 0.8 * bcid);
			addAeroLoads(aeroLoad, wingtail, bcid, 1, 3, bcid);
		}
		addAeroLoads(aeroLoad, wingtail, 1, 2, 3, 7);
		Database.write(new File(dir, "wingtail/wingtail_sa.idx"), new File(dir, "wingtail/wingtail_sa.d01"),
				"wingtailpw", grid, aeroGrid, aeroLoad);
		writeOptimization(wingtail, dir);
	}

	/** The trim optimization: three iterations, the last one holding 1356 stress constraints. */
	static void writeOptimization(Model model, File dir) throws IOException {
		Relation weight = new Relation("OGPWG").attribute("NITER", 'I', 1).attribute("BCID", 'I', 1)
				.attribute("MX", 'R', 1);
		Relation constraints = new Relation("CONST").attribute("NITER", 'I', 1).attribute("BCID", 'I', 1)
				.attribute("CTYPE", 'I', 1).attribute("EID", 'I', 1).attribute("ETYPE", 'S', 8)
				.attribute("CVAL", 'R', 1).attribute("VSCON", 'R', 1);
		Relation designVariables = new Relation("OLOCALDV").attribute("NITER", 'I', 1).attribute("ETYPE", 'S', 8)
				.attribute("EID", 'I', 1).attribute("T", 'R', 1);
		Relation grid = gridDisplacements();
		// Each iteration adds weights for BCIDs 1 and 2, displacements, and a QUAD4 design
		// variable and a BCID 2 constraint for every quad. The BCID 1 weight runs 14700, 14400,
		// then 14069.01953125.
		for (int niter = 1; niter <= 3; niter++) {
			weight.add(niter, 1, niter == 3 ? 14069.01953125 : 15000.0 - 300 * niter);
			weight.add(niter, 2, 16000.0 + niter);
			addDisplacements(grid, model, 1, 1, 3, niter, 0.5 + 0.1 * niter, false);
			addDisplacements(grid, model, 2, 1, 3, niter, -0.4, false);
			for (int eid = 1; eid <= model.quads.size(); eid++) {
				designVariables.add(niter, "QUAD4", eid, 0.08 + 0.01 * eid / niter);
				constraints.add(niter, 2, 1, eid, "QUAD4", -0.5 / niter, 0.0);
			}
			designVariables.add(niter, "ROD", 9, 0.5);
			// Only iterations 1 and 2 get this row; the BCID 1 constraints of iteration 3 come
			// from the loop below.
			if (niter < 3)
				constraints.add(niter, 1, 4, 1, "QUAD4", 0.5 / niter, 30000.0);
		}
		// value k of the 1356 von Mises constraints falls with k: k = 0 is the largest, k = 1200
		// the 1201st largest; they are stored in another order, and k = 0, 500, 1300 are the quads
		double largest = 2.523527364246547E-4, at1200 = -0.9968663454055786;
		// 7 and 1356 share no factor, so k = i * 7 % 1356 takes each value from 0 to 1355 exactly
		// once: i = 1 gives 7, and i = 194 gives 2. Past k = 1200, cval keeps falling by 0.001 per
		// step, down to at1200 - 0.155 at k = 1355.
		for (int i = 0; i < 1356; i++) {
			int k = i * 7 % 1356;
			double cval = k <= 1200 ? largest + (at1200 - largest) * k / 1200 : at1200 - 0.001 * (k - 1200);
			int quad = k == 0 ? 1 : k == 500 ? 2 : k == 1300 ? 3 : 0;
			// The three quad rows are BCID 1 QUAD4 rows with EIDs 1 to 3. Every other k is a TRIA3
			// row with EID 1000 + k and BCID 1 or 2 by the parity of k. Iteration 3 thus has 1359
			// rows, counting the three BCID 2 quad rows from the loop above.
			constraints.add(3, quad > 0 ? 1 : 1 + k % 2, 4, quad > 0 ? quad : 1000 + k, quad > 0 ? "QUAD4" : "TRIA3",
					cval, 25000.0 + k);
		}
		Database.write(new File(dir, "wingtail/wingtail_opt.idx"), new File(dir, "wingtail/wingtail_opt.d01"),
				"wingtailopt", weight, constraints, designVariables, grid);
	}

	static Relation gridDisplacements() {
		return new Relation("OGRIDDSP").attribute("BCID", 'I', 1).attribute("SUBCASE", 'I', 1)
				.attribute("DISC", 'I', 1).attribute("NITER", 'I', 1).attribute("GRIDID", 'I', 1)
				.attribute("RDISP", 'R', 6).attribute("IDISP", 'R', 6);
	}

	static Relation aeroDisplacements() {
		return new Relation("OAGRDDSP").attribute("BCID", 'I', 1).attribute("SUBCASE", 'I', 1)
				.attribute("DISC", 'I', 1).attribute("MODENO", 'I', 1).attribute("INTID", 'I', 1)
				.attribute("RDISP", 'R', 6);
	}

	static Relation aeroLoads() {
		return new Relation("OAGRDLOD").attribute("BCID", 'I', 1).attribute("SUBCASE", 'I', 1)
				.attribute("DISC", 'I', 1).attribute("INTID", 'I', 1).attribute("LOADTYPE", 'I', 1)
				.attribute("PRESS", 'R', 3);
	}

	static Relation stresses() {
		return new Relation("EOQDMM1").attribute("BCID", 'I', 1).attribute("SUBCASE", 'I', 1)
				.attribute("DISC", 'I', 1).attribute("EID", 'I', 1).attribute("ETYPE", 'S', 8)
				.attribute("RSTRSX", 'R', 1);
	}

	/** Bending with tip deflection a at the trailing edge; complex results get an imaginary part. */
	static void addDisplacements(Relation grid, Model model, int bcid, int subcase, int disc, int niter, double a,
			boolean complex) {
		for (int g = 0; g < model.grids.size(); g++) {
			double[] xyz = model.grids.get(g);
			// Grid ids are 1-based list positions; xi is the chordwise fraction and eta is y /
			// span. The imaginary part uses 1 - xi at 0.3 of a, and real-only results store zeros.
			grid.add(bcid, subcase, disc, niter, g + 1, displacement(a, xyz[2], xyz[1] / model.span),
					complex ? displacement(0.3 * a, 1 - xyz[2], xyz[1] / model.span) : displacement(0, 0, 0));
		}
	}

	static Double[] displacement(double a, double xi, double eta) {
		// The third term is the bending deflection: a at xi 1 and eta 1, 0.9 a at xi 0 of the tip,
		// falling with eta squared toward the root. With a = 1.13753, the trailing tip grid of
		// wing86 gets exactly that value.
		return new Double[] { 0.01 * a * xi, 0.002 * a * eta, a * eta * eta * (0.9 + 0.1 * xi), 0.05 * a * eta,
				-0.02 * a * xi, 0.0 };
	}

	static void addAeroDisplacements(Relation aeroGrid, Model model, int bcid, int subcase, int disc, int mode,
			double a) {
		// Control points take ids from 101 up, as writeModel numbers them, and sit at xi 0.75; the
		// wing's point at y 60 has eta 60 / 80 = 0.75.
		for (int p = 0; p < model.controlPoints.size(); p++)
			aeroGrid.add(bcid, subcase, disc, mode, 101 + p, displacement(a, 0.75, model.controlPoints.get(p)[1] / model.span));
	}

	static void addAeroLoads(Relation aeroLoad, Model model, int bcid, int subcase, int disc, double a) {
		for (int p = 0; p < model.controlPoints.size(); p++) {
			double eta = model.controlPoints.get(p)[1] / model.span;
			// All three terms vanish at eta 1; eta 0.25 with a = 3 gives 2.25, 2.25 and 2.025.
			aeroLoad.add(bcid, subcase, disc, 101 + p, 1, new Double[] { a * (1 - eta), 0.8 * a * (1 - eta * eta),
					0.9 * a * (1 - eta) });
		}
	}

	static void addStresses(Relation stress, Model model, int bcid, int subcase, int disc, double a) {
		// Falls linearly from a at EID 1 to a / n at EID n, so the wing's 2 quads at a = 1500 give
		// 1500 and 750.
		for (int e = 0; e < model.quads.size(); e++)
			stress.add(bcid, subcase, disc, e + 1, "QUAD4", a * (1 - (double) e / model.quads.size()));
	}

	/** The EnSight 6 case and geometry and the VTK models; ids given where aero points are. */
	static void writeModel(Model model, File dir, boolean aero) throws IOException {
		dir.mkdirs();
		// With given, an id goes before each node and element line; with assign, the ids are left
		// to the reader and the lines below add none.
		String ids = aero ? "given" : "assign";
		StringBuilder geo = new StringBuilder(model.name + " model\nCADDB junit data\nnode id " + ids
				+ "\nelement id " + ids + "\ncoordinates\n");
		List<double[]> nodes = new ArrayList<double[]>(model.grids);
		// The control points follow the grids and take ids from 101 up, matching the ids in the
		// result relations.
		if (aero)
			nodes.addAll(model.controlPoints);
		geo.append(String.format("%8d\n", nodes.size()));
		for (int n = 0; n < nodes.size(); n++) {
			int id = n < model.grids.size() ? n + 1 : 101 + n - model.grids.size();
			double[] p = nodes.get(n);
			geo.append(aero ? String.format("%8d", id) : "")
					.append(String.format(Locale.ROOT, "%12.5E%12.5E%12.5E\n", p[0], p[1], 0.0));
		}
		geo.append("part 1\nstructure\nquad4\n").append(String.format("%8d\n", model.quads.size()));
		StringBuilder vtk = new StringBuilder();
		for (int e = 0; e < model.quads.size(); e++) {
			int[] q = model.quads.get(e);
			geo.append(aero ? String.format("%8d", e + 1) : "")
					.append(String.format("%8d%8d%8d%8d\n", q[0], q[1], q[2], q[3]));
			// VTK connectivity is 0-based, so each 1-based id drops by one; the leading 4 is the
			// point count of the cell.
			vtk.append(String.format("4 %d %d %d %d\n", q[0] - 1, q[1] - 1, q[2] - 1, q[3] - 1));
		}
		writeVtk(new File(dir, model.name + "_struct.vtk"), model.name + " structure", model.grids, vtk,
				model.quads.size(), 9);
		if (aero) {
			int points = model.controlPoints.size();
			geo.append("part 2\naero control points\npoint\n").append(String.format("%8d\n", points));
			StringBuilder cells = new StringBuilder();
			for (int p = 0; p < points; p++) {
				geo.append(String.format("%8d%8d\n", 101 + p, 101 + p));
				// These cells index the points of the control-point VTK file, which holds only the
				// control points, so they start at 0.
				cells.append("1 ").append(p).append('\n');
			}
			writeVtk(new File(dir, model.name + "_aero.vtk"), model.name + " aero panels", model.grids, vtk,
					model.quads.size(), 9);
			writeVtk(new File(dir, model.name + "_aerocp.vtk"), model.name + " aero control points",
					model.controlPoints, cells, points, 1);
		}
		Files.writeString(new File(dir, model.name + ".geo").toPath(), geo);
		Files.writeString(new File(dir, model.name + ".case").toPath(),
				"FORMAT\ntype: ensight\n\nGEOMETRY\nmodel: " + model.name + ".geo\n\n");
	}

	/** Copies the inputs that a case compares into its truth folders. */
	static void copyInputs(Model model, File dir, String... truthFolders) throws IOException {
		for (String folder : truthFolders)
			for (String file : new String[] { ".case", "_struct.vtk", "_aero.vtk", "_aerocp.vtk" }) {
				new File(dir, folder).mkdirs();
				// The source files exist only after writeModel has run with aero true;
				// REPLACE_EXISTING lets a rerun overwrite earlier copies.
				Files.copy(new File(dir, model.name + "/" + model.name + file).toPath(),
						new File(dir, folder + "/" + model.name + file).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
	}

	static void writeVtk(File file, String title, List<double[]> points, StringBuilder cells, int count, int type)
			throws IOException {
		StringBuilder vtk = new StringBuilder("# vtk DataFile Version 2.0\n" + title
				+ "\nASCII\nDATASET UNSTRUCTURED_GRID\nPOINTS " + points.size() + " float\n");
		for (double[] p : points)
			vtk.append(String.format(Locale.ROOT, "%g %g 0\n", p[0], p[1]));
		// The CELLS size counts every integer in the cell lines: 5 per quad (VTK type 9) and 2 per
		// vertex (type 1); any other type is counted as 2.
		vtk.append("CELLS ").append(count).append(' ').append(count * (type == 9 ? 5 : 2)).append('\n').append(cells)
				.append("CELL_TYPES ").append(count).append('\n').append((type + "\n").repeat(count));
		Files.writeString(file.toPath(), vtk);
	}
}
