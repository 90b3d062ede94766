// Stand-in for the service framework's ObjectTableFilter; it holds its arguments only.
package sorcer.vfe.filter;

import sorcer.vfe.Filter;

public class ObjectTableFilter extends Filter {

	private final int row;
	private final String column;

	public ObjectTableFilter(int row, String column) {
		this.row = row;
		this.column = column;
	}
}
