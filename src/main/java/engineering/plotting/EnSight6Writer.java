package engineering.plotting;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes EnSight 6 ASCII variable files over an EnSight 6 geometry, and the case file that lists
 * them. Values are given by node or element id; nodes and elements without a value get zero.
 */
public class EnSight6Writer {

	/** The phases of a transient complex vector, in degrees, with their cosines and sines. */
	private static final String[] PHASES = { "0.0", "90.0", "180.0", "270.0" };
	private static final int[] COS = { 1, 0, -1, 0 };
	private static final int[] SIN = { 0, 1, 0, -1 };

	/** The node ids of the geometry in their order. */
	private final List<Integer> nodeIds = new ArrayList<Integer>();
	/** For each part ("part N"), its element types, each with its element ids in their order. */
	private final Map<String, Map<String, List<Integer>>> parts = new LinkedHashMap<String, Map<String, List<Integer>>>();
	private final File dir;
	private final StringBuilder variables = new StringBuilder();
	private boolean timeSet;

	/** Reads the node and element ids of geometry; the variable files are written to dir. */
	public EnSight6Writer(File geometry, File dir) throws IOException {
		this.dir = dir;
		List<String> lines = Files.readAllLines(geometry.toPath());
		boolean nodeIdsGiven = lines.get(2).matches("(?i)node id\\s+(given|ignore).*");
		boolean elementIdsGiven = lines.get(3).matches("(?i)element id\\s+(given|ignore).*");
		int nodes = Integer.parseInt(lines.get(5).trim());
		for (int n = 0; n < nodes; n++)
			nodeIds.add(nodeIdsGiven ? Integer.valueOf(lines.get(6 + n).substring(0, 8).trim()) : n + 1);
		int elementCount = 0;
		Map<String, List<Integer>> part = null;
		for (int i = 6 + nodes; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.startsWith("part")) {
				part = new LinkedHashMap<String, List<Integer>>();
				parts.put(line, part);
				i++; // the part's description
				continue;
			}
			List<Integer> ids = new ArrayList<Integer>();
			part.put(line, ids);
			int elements = Integer.parseInt(lines.get(++i).trim());
			for (int e = 0; e < elements; e++) {
				String element = lines.get(++i);
				ids.add(elementIdsGiven ? Integer.valueOf(element.substring(0, 8).trim()) : ++elementCount);
			}
		}
	}

	public File writeVectorPerNode(String name, Map<Integer, double[]> values) throws IOException {
		variables.append("vector per node: ").append(name).append(' ').append(name).append('\n');
		return writeNodes(name, values);
	}

	/** The real and the imaginary file of a complex vector per node; its frequency, not queried, is 0.0. */
	public File[] writeComplexVectorPerNode(String name, Map<Integer, double[]> real, Map<Integer, double[]> imaginary)
			throws IOException {
		variables.append("complex vector per node: ").append(name).append(' ').append(name).append("_re ")
				.append(name).append("_im 0.0\n");
		return new File[] { writeNodes(name + "_re", real), writeNodes(name + "_im", imaginary) };
	}

	/**
	 * The complex vector moving through its phases (time set 1): a file a phase, the real part of
	 * the vector turned by that phase.
	 */
	public File[] writeTransientVectorPerNode(String name, Map<Integer, double[]> real,
			Map<Integer, double[]> imaginary) throws IOException {
		variables.append("vector per node: 1 ").append(name).append(' ').append(name).append("*\n");
		timeSet = true;
		File[] files = new File[PHASES.length];
		for (int step = 0; step < PHASES.length; step++) {
			Map<Integer, double[]> turned = new LinkedHashMap<Integer, double[]>();
			for (Map.Entry<Integer, double[]> re : real.entrySet()) {
				double[] im = imaginary.get(re.getKey());
				double[] vector = new double[3];
				for (int k = 0; k < 3; k++)
					vector[k] = re.getValue()[k] * COS[step] - im[k] * SIN[step];
				turned.put(re.getKey(), vector);
			}
			files[step] = writeNodes(name + (step + 1), turned);
		}
		return files;
	}

	public File writeScalarPerElement(String name, Map<Integer, Double> values) throws IOException {
		variables.append("scalar per element: ").append(name).append(' ').append(name).append('\n');
		File file = new File(dir, name);
		try (Writer out = Files.newBufferedWriter(file.toPath())) {
			out.write(name + "\n");
			for (Map.Entry<String, Map<String, List<Integer>>> part : parts.entrySet()) {
				out.write(part.getKey() + "\n");
				for (Map.Entry<String, List<Integer>> type : part.getValue().entrySet()) {
					out.write(type.getKey() + "\n");
					List<Double> terms = new ArrayList<Double>();
					for (Integer id : type.getValue())
						terms.add(values.getOrDefault(id, 0.0));
					write(out, terms);
				}
			}
		}
		return file;
	}

	/**
	 * Writes the case file: the input case without its VARIABLE and TIME sections, then a VARIABLE
	 * section with every variable written, and a TIME section where one is transient.
	 */
	public File writeCase(File inputCase, String name) throws IOException {
		StringBuilder text = new StringBuilder();
		for (String line : Files.readAllLines(inputCase.toPath())) {
			if (line.trim().equals("VARIABLE") || line.trim().equals("TIME"))
				break;
			text.append(line).append('\n');
		}
		text.append("VARIABLE\n").append(variables);
		if (timeSet)
			text.append("\nTIME\ntime set: 1\nnumber of steps: ").append(PHASES.length)
					.append("\nfilename start number: 1\nfilename increment: 1\ntime values: ")
					.append(String.join(" ", PHASES)).append('\n');
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	private File writeNodes(String name, Map<Integer, double[]> values) throws IOException {
		File file = new File(dir, name);
		try (Writer out = Files.newBufferedWriter(file.toPath())) {
			out.write(name + "\n");
			List<Double> terms = new ArrayList<Double>();
			for (Integer id : nodeIds)
				for (double term : values.getOrDefault(id, new double[3]))
					terms.add(term);
			write(out, terms);
		}
		return file;
	}

	/** Six values a line, each in Fortran's E12.5 (+ 0.0 writes -0.0 as 0.0). */
	private static void write(Writer out, List<Double> terms) throws IOException {
		for (int i = 0; i < terms.size(); i++)
			out.write(String.format(Locale.ROOT, "%12.5E", terms.get(i) + 0.0) + ((i + 1) % 6 == 0 || i + 1 == terms.size() ? "\n" : ""));
	}
}
