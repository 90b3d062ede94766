// Stand-in for the analysis program's CADDB database files. The real .IDX/.D01 pair is that
// program's own binary layout, and no package reads it; this class reads and writes a plain layout
// of its own instead:
//   .idx  "CADDB-IDX 1", the password, the entity count, then for each entity its name (blank
//         padded to 8), 'R' (relation) or 'M' (matrix), its offset in the .d01 and
//         R: the row count, the attribute count and each attribute's name, type ('I' integer,
//            'R' real, 'S' string) and length (terms of an array, characters of a string)
//         M: rows, columns, form and type
//   .d01  relation rows attribute by attribute (integers, 32-bit reals, ASCII characters), and
//         matrix terms column by column as 32-bit reals.
// It gives the entities as they are stored and does no query work.
package caddb;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Database {

	/** A relation: attribute names (blank padded), types and lengths, and its rows. */
	public static class Relation {
		public final String name;
		public final List<String> attributeNames = new ArrayList<String>();
		public final List<Character> types = new ArrayList<Character>();
		public final List<Integer> lengths = new ArrayList<Integer>();
		/** Integers as Integer, reals as Double, strings as String, arrays as Integer[] or Double[]. */
		public final List<Object[]> rows = new ArrayList<Object[]>();

		public Relation(String name) {
			this.name = pad(name);
		}

		public Relation attribute(String name, char type, int length) {
			attributeNames.add(pad(name));
			types.add(type);
			lengths.add(length);
			return this;
		}

		public void add(Object... row) {
			rows.add(row);
		}
	}

	/** A matrix of rows x columns real terms. */
	public static class Matrix {
		public final String name;
		public final int form;
		public final int type;
		public final double[][] columns;

		public Matrix(String name, int form, int type, double[][] columns) {
			this.name = pad(name);
			this.form = form;
			this.type = type;
			this.columns = columns;
		}

		public int getRowCount() {
			return columns.length == 0 ? 0 : columns[0].length;
		}
	}

	private final Map<String, Object> entities = new LinkedHashMap<String, Object>();

	/** The relation or matrix of that name (blank padded or not), or null. */
	public Object getEntity(String name) {
		return entities.get(pad(name.trim()));
	}

	static String pad(String name) {
		return String.format("%-8s", name);
	}

	/** Opens the pair; fails when the password is not the one the .idx holds. */
	public static Database open(File idx, File d01, String password) throws IOException {
		Database db = new Database();
		try (DataInputStream in = new DataInputStream(new FileInputStream(idx));
				RandomAccessFile data = new RandomAccessFile(d01, "r")) {
			if (!"CADDB-IDX 1".equals(in.readUTF()))
				throw new IOException(idx + " is not a CADDB index");
			if (!in.readUTF().equals(password))
				throw new IOException("wrong password for CADDB database " + idx.getName());
			for (int e = in.readInt(); e > 0; e--) {
				String name = in.readUTF();
				char kind = (char) in.readByte();
				data.seek(in.readLong());
				if (kind == 'M') {
					int rows = in.readInt();
					double[][] columns = new double[in.readInt()][rows];
					Matrix matrix = new Matrix(name, in.readInt(), in.readInt(), columns);
					for (double[] column : columns)
						for (int r = 0; r < rows; r++)
							column[r] = data.readFloat();
					db.entities.put(name, matrix);
					continue;
				}
				Relation relation = new Relation(name);
				int rows = in.readInt();
				for (int a = in.readInt(); a > 0; a--)
					relation.attribute(in.readUTF(), (char) in.readByte(), in.readInt());
				for (int r = 0; r < rows; r++) {
					Object[] row = new Object[relation.types.size()];
					for (int a = 0; a < row.length; a++)
						row[a] = read(data, relation.types.get(a), relation.lengths.get(a));
					relation.rows.add(row);
				}
				db.entities.put(name, relation);
			}
		}
		return db;
	}

	private static Object read(RandomAccessFile data, char type, int length) throws IOException {
		if (type == 'S') {
			byte[] chars = new byte[length];
			data.readFully(chars);
			return new String(chars, StandardCharsets.US_ASCII).trim();
		}
		Object[] terms = type == 'I' ? new Integer[length] : new Double[length];
		for (int i = 0; i < length; i++)
			terms[i] = type == 'I' ? (Object) data.readInt() : (Object) (double) data.readFloat();
		return length == 1 ? terms[0] : terms;
	}

	/** Writes relations and matrices as an .idx/.d01 pair that opens with password. */
	public static void write(File idx, File d01, String password, Object... entities) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(idx));
				DataOutputStream data = new DataOutputStream(new FileOutputStream(d01))) {
			out.writeUTF("CADDB-IDX 1");
			out.writeUTF(password);
			out.writeInt(entities.length);
			for (Object entity : entities) {
				if (entity instanceof Matrix) {
					Matrix m = (Matrix) entity;
					out.writeUTF(m.name);
					out.writeByte('M');
					out.writeLong(data.size());
					out.writeInt(m.getRowCount());
					out.writeInt(m.columns.length);
					out.writeInt(m.form);
					out.writeInt(m.type);
					for (double[] column : m.columns)
						for (double term : column)
							data.writeFloat((float) term);
					continue;
				}
				Relation r = (Relation) entity;
				out.writeUTF(r.name);
				out.writeByte('R');
				out.writeLong(data.size());
				out.writeInt(r.rows.size());
				out.writeInt(r.types.size());
				for (int a = 0; a < r.types.size(); a++) {
					out.writeUTF(r.attributeNames.get(a));
					out.writeByte(r.types.get(a));
					out.writeInt(r.lengths.get(a));
				}
				for (Object[] row : r.rows)
					for (int a = 0; a < row.length; a++)
						write(data, r.types.get(a), r.lengths.get(a), row[a]);
			}
		}
	}

	private static void write(DataOutputStream data, char type, int length, Object value) throws IOException {
		if (type == 'S') {
			data.write(String.format("%-" + length + "s", value).getBytes(StandardCharsets.US_ASCII), 0, length);
			return;
		}
		Object[] terms = value instanceof Object[] ? (Object[]) value : new Object[] { value };
		for (int i = 0; i < length; i++) {
			if (type == 'I')
				data.writeInt(((Number) terms[i]).intValue());
			else
				data.writeFloat(((Number) terms[i]).floatValue());
		}
	}
}
