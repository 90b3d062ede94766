// Stand-in for the service framework's collection operators.
package sorcer.co;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class operator {

	@SafeVarargs
	public static <T> List<T> list(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}
}
