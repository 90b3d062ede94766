// Stand-in for the service framework's ArrayFilter; it holds its argument only.
package sorcer.vfe.filter;

import sorcer.vfe.Filter;

public class ArrayFilter extends Filter {

	private final int index;

	public ArrayFilter(int index) {
		this.index = index;
	}
}
