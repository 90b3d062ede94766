// Stand-in for the service framework's environment class: only the members this project calls.
package sorcer.util;

import java.io.File;

public class Sorcer {

	/** The framework's home: system property sorcer.home, else the SORCER_HOME environment variable. */
	public static String getHome() {
		String home = System.getProperty("sorcer.home");
		return home != null ? home : System.getenv("SORCER_HOME");
	}

	/** The name a provider is known by; this stand-in runs one group of providers, so it is the name given. */
	public static String getActualName(String name) {
		return name;
	}

	/** Names the jars under the home's lib folder as the codebase of the classes sent to providers. */
	public static void setCodeBase(String[] jars) {
		StringBuilder codebase = new StringBuilder();
		for (String jar : jars)
			codebase.append(new File(getHome(), "lib/" + jar).toURI()).append(' ');
		System.setProperty("java.rmi.server.codebase", codebase.toString().trim());
	}
}
