// Stand-in for the service framework's context implementation.
package sorcer.core.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sorcer.service.Context;
import sorcer.service.ContextException;

public class ServiceContext implements Context {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String subject;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, String> associations = new HashMap<String, String>();

	public ServiceContext(String name, String subject) {
		this.name = name;
		this.subject = subject;
	}

	public Object getValue(String path) {
		return values.get(path);
	}

	public void putValue(String path, Object value) {
		values.put(path, value);
	}

	public void mark(String path, String association) throws ContextException {
		if (!values.containsKey(path))
			throw new ContextException("no value at " + path + " in context " + name);
		associations.put(path, association);
	}

	public List<Object> getMarkedValues(String association) {
		List<Object> marked = new ArrayList<Object>();
		for (Map.Entry<String, Object> entry : values.entrySet())
			if (association.equals(associations.get(entry.getKey())))
				marked.add(entry.getValue());
		return marked;
	}

	public String toString() {
		return name + " (" + subject + ") " + values;
	}
}
