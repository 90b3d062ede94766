// Stand-in for the service framework's filter chain; it holds its parts only.
package sorcer.vfe;

public class Filter {

	private String name;
	private Filter[] filters;

	protected Filter() {
	}

	public Filter(String name, Filter... filters) {
		this.name = name;
		this.filters = filters;
	}
}
