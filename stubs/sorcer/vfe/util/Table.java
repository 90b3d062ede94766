// Stand-in for the service framework's table: named columns of values, row by row.
package sorcer.vfe.util;

import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

public class Table extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public Table(Object[] columnNames) {
		super(columnNames, 0);
	}

	public Object getValue(int row, String columnName) {
		return getValueAt(row, findColumn(columnName));
	}

	public String describe() {
		StringBuilder sb = new StringBuilder(getColumnCount() + " columns, " + getRowCount() + " rows\n");
		for (int col = 0; col < getColumnCount(); col++)
			sb.append(getColumnName(col)).append(col + 1 < getColumnCount() ? "\t" : "\n");
		for (int row = 0; row < getRowCount(); row++) {
			for (int col = 0; col < getColumnCount(); col++) {
				Object value = getValueAt(row, col);
				sb.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value)
						.append(col + 1 < getColumnCount() ? "\t" : "\n");
			}
		}
		return sb.toString();
	}
}
