// Stand-in for the service framework's variable; it holds its evaluator and filter only.
package sorcer.vfe;

public class Var<T> {

	private final String name;
	private ServiceEvaluator evaluator;
	private Filter filter;

	public Var(String name) {
		this.name = name;
	}

	public void setEvaluator(ServiceEvaluator evaluator) {
		this.evaluator = evaluator;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}
}
