// Stand-in for the service framework's remote task: calls its signature's method on the named
// provider with the task's context and keeps the context that comes back.
package sorcer.core.exertion;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import sorcer.core.provider.ServiceProvider;
import sorcer.core.signature.NetSignature;
import sorcer.service.Context;
import sorcer.vfe.ServiceEvaluator;

public class NetTask implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;
	private final NetSignature signature;
	private Context context;

	public NetTask(String name, String description, NetSignature signature) {
		this.name = name;
		this.description = description;
		this.signature = signature;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public ServiceEvaluator getEvaluator() {
		return new ServiceEvaluator(this);
	}

	/** Runs the task; txn is the transaction to run it under, which this stand-in does without. */
	public NetTask exert(Object txn) throws Exception {
		Object provider = ServiceProvider.getRegistry().lookup(signature.getProviderName());
		if (!signature.getServiceType().isInstance(provider))
			throw new IllegalStateException(signature.getProviderName() + " is not a " + signature.getServiceType().getName());
		try {
			context = (Context) signature.getServiceType().getMethod(signature.getSelector(), Context.class)
					.invoke(provider, context);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
		return this;
	}

	public String toString() {
		return name + " (" + description + ") " + context;
	}
}
