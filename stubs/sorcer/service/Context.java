// Stand-in for the service framework's context: values under paths, each path optionally marked
// with an association string.
package sorcer.service;

import java.io.Serializable;
import java.util.List;

public interface Context extends Serializable {

	Object getValue(String path);

	void putValue(String path, Object value);

	/** Marks the value at path with the association; fails when no value is at path. */
	void mark(String path, String association) throws ContextException;

	/** The values marked with the association, in the order they were put. */
	List<Object> getMarkedValues(String association);
}
