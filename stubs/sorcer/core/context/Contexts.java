// Stand-in for the service framework's context operations.
package sorcer.core.context;

import sorcer.service.Context;
import sorcer.service.ContextException;

public class Contexts {

	public static void putInValue(Context context, String path, Object value, String association)
			throws ContextException {
		context.putValue(path, value);
		context.mark(path, association);
	}

	public static boolean hasMarkedValue(Context context, String association) {
		return !context.getMarkedValues(association).isEmpty();
	}
}
