package engineering.provider.caddb;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import caddb.Database;
import sorcer.vfe.util.Table;

/**
 * Runs CADDB queries on an open database: selection, projection and sort of relations, and the
 * output of matrices.
 */
public class CADDBQueryExecutor {

	private final Database db;

	public CADDBQueryExecutor(Database db) {
		this.db = db;
	}

	/**
	 * The rows of the query's entity that meet all its conditions, sorted as the query says (in the
	 * database's order otherwise), projected on its attributes in their order.
	 */
	public Table select(CADDBQuery query) {
		Database.Relation relation = (Database.Relation) entity(query.getEntityName());
		List<Object[]> rows = new ArrayList<Object[]>(relation.rows);
		// MAX terms compare among the rows that the other terms keep, so they come last
		for (CADDBQuery.Condition condition : query.getConditions()) {
			if (condition.conjunction != null && !condition.conjunction.trim().equals("AND"))
				throw new IllegalArgumentException("unsupported conjunction " + condition.conjunction);
			int column = column(relation, condition.attribute);
			String operator = condition.operator.trim();
			if (operator.equals("EQ"))
				rows.removeIf(row -> !equal(row[column], condition));
			else if (!operator.equals("MAX"))
				throw new IllegalArgumentException("unsupported operator " + condition.operator);
		}
		for (CADDBQuery.Condition condition : query.getConditions()) {
			if (condition.operator.trim().equals("MAX")) {
				int column = column(relation, condition.attribute);
				Object max = rows.stream().map(row -> row[column]).max(CADDBQueryExecutor::compare).orElse(null);
				rows.removeIf(row -> !row[column].equals(max));
			}
		}
		if (query.getSortAttributes() != null) {
			Comparator<Object[]> order = (a, b) -> 0;
			for (int i = 0; i < query.getSortAttributes().size(); i++) {
				int column = column(relation, query.getSortAttributes().get(i));
				Comparator<Object[]> key = (a, b) -> compare(a[column], b[column]);
				order = order.thenComparing(query.getSortTypes().get(i).trim().equals("DES") ? key.reversed() : key);
			}
			rows.sort(order);
		}
		List<String> attributes = query.getProjectedAttributes();
		int[] columns = new int[attributes.size()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = column(relation, attributes.get(i));
		Table table = new Table(attributes.toArray());
		for (Object[] row : rows) {
			Object[] projected = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				projected[i] = row[columns[i]];
			table.addRow(projected);
		}
		return table;
	}

	/**
	 * Writes the query's matrix to file: a header record (columns, rows, form, type, name) in the
	 * header format, then for each column with non-zero terms a record (column, first non-zero row,
	 * count of terms) in the column format and those terms in the value format.
	 */
	public void writeMatrix(CADDBQuery query, File file) throws IOException {
		Database.Matrix matrix = (Database.Matrix) entity(query.getEntityName());
		FortranFormat values = new FortranFormat(query.getValueFormat());
		FortranFormat columns = new FortranFormat(query.getColumnFormat());
		try (Writer out = Files.newBufferedWriter(file.toPath())) {
			out.write(new FortranFormat(query.getHeaderFormat()).write(matrix.columns.length, matrix.getRowCount(),
					matrix.form, matrix.type, matrix.name));
			for (int c = 0; c < matrix.columns.length; c++) {
				double[] column = matrix.columns[c];
				int first = 0, last = column.length - 1;
				while (first <= last && column[first] == 0)
					first++;
				while (last >= first && column[last] == 0)
					last--;
				if (first > last)
					continue;
				out.write(columns.write(c + 1, first + 1, last - first + 1));
				Object[] terms = new Object[last - first + 1];
				for (int r = first; r <= last; r++)
					terms[r - first] = column[r];
				out.write(values.write(terms));
			}
		}
	}

	private Object entity(String name) {
		Object entity = db.getEntity(name);
		if (entity == null)
			throw new IllegalArgumentException("entity " + name.trim() + " not found in the CADDB database");
		return entity;
	}

	private static int column(Database.Relation relation, String attribute) {
		for (int i = 0; i < relation.attributeNames.size(); i++)
			if (relation.attributeNames.get(i).trim().equals(attribute.trim()))
				return i;
		throw new IllegalArgumentException("entity " + relation.name.trim() + " has no attribute " + attribute.trim());
	}

	private static boolean equal(Object value, CADDBQuery.Condition condition) {
		String type = condition.type.trim();
		if (type.equals("INT"))
			return value.equals(Integer.valueOf(condition.value.trim()));
		if (type.equals("STR"))
			return ((String) value).trim().equals(condition.value.trim());
		throw new IllegalArgumentException("unsupported value type " + condition.type);
	}

	@SuppressWarnings("unchecked")
	private static int compare(Object a, Object b) {
		return ((Comparable<Object>) a).compareTo(b);
	}
}
