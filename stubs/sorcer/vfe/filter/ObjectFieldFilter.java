// Stand-in for the service framework's ObjectFieldFilter; it holds its argument only.
package sorcer.vfe.filter;

import sorcer.vfe.Filter;

public class ObjectFieldFilter extends Filter {

	private final String field;

	public ObjectFieldFilter(String field) {
		this.field = field;
	}
}
