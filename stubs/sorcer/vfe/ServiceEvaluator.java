// Stand-in for the service framework's evaluator of an exertion; it holds the exertion only.
package sorcer.vfe;

public class ServiceEvaluator {

	private final Object exertion;

	public ServiceEvaluator(Object exertion) {
		this.exertion = exertion;
	}
}
