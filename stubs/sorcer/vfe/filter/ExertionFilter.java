// Stand-in for the service framework's ExertionFilter; it holds its argument only.
package sorcer.vfe.filter;

import sorcer.vfe.Filter;

public class ExertionFilter extends Filter {

	private final String path;

	public ExertionFilter(String path) {
		this.path = path;
	}
}
