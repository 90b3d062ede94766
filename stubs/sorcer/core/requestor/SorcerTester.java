// Stand-in for the service framework's requestor tester: reads the tester's properties, hands out
// scratch dirs under the document root, starts providers from their ant files and stops them, and
// compares returned files with truth files. Its class server is the file system: URLs are file:
// URLs under the document root.
package sorcer.core.requestor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import junitx.framework.FileAssert;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Assert;

import sorcer.core.provider.Provider;
import sorcer.core.provider.ServiceProvider;
import sorcer.service.Context;
import sorcer.util.GenericUtil;
import sorcer.util.Sorcer;

public class SorcerTester {

	/** The system property that names the tester's properties file. */
	public static final String R_PROPERTIES_FILENAME = "requestor.properties.file";

	protected static File iGridHome = new File(Sorcer.getHome());

	/** The tester that setUpOnce creates; JUnit makes a new instance for each test. */
	protected static SorcerTester tester;

	private static final Properties properties = new Properties();
	private static final List<String> startedProviders = new ArrayList<String>();

	public void init() throws Exception {
		try (InputStream in = new FileInputStream(System.getProperty(R_PROPERTIES_FILENAME))) {
			properties.load(in);
		}
	}

	/** The property's value, or null where the properties file has no such key. */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public File getJunitDataDir(String name) {
		return new File(iGridHome, name);
	}

	/** A new folder under the document root (system property doc.root.dir) on each call. */
	public static File getScratchDir() {
		File scratch = new File(System.getProperty("doc.root.dir"), "scratch");
		scratch.mkdirs();
		try {
			return Files.createTempDirectory(scratch.toPath(), "tester").toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public URL getScratchURL(File file) throws MalformedURLException {
		return file.toURI().toURL();
	}

	public String getWebsterUrl() {
		return new File(System.getProperty("doc.root.dir")).toURI().toString();
	}

	/**
	 * Runs each ant file with the provider name paired with it, the scratch dir and the home, then
	 * waits until each named provider answers.
	 */
	public static void startProvidersAndModels(String[] providerNames, File[] antFiles, File scratchDir)
			throws Exception {
		for (int i = 0; i < antFiles.length; i++) {
			Project project = new Project();
			project.setUserProperty("provider.name", providerNames[i]);
			project.setUserProperty("scratch.dir", scratchDir.getAbsolutePath());
			project.setUserProperty("sorcer.home", iGridHome.getAbsolutePath());
			project.init();
			ProjectHelper.configureProject(project, antFiles[i]);
			project.executeTarget(project.getDefaultTarget());
		}
		for (String name : providerNames) {
			long deadline = System.currentTimeMillis() + 60000;
			while (true) {
				try {
					ServiceProvider.getRegistry().lookup(name);
					break;
				} catch (Exception e) {
					if (System.currentTimeMillis() > deadline)
						throw new IllegalStateException("provider " + name + " did not start", e);
					Thread.sleep(250);
				}
			}
			startedProviders.add(name);
		}
	}

	/** Asks each provider started here to destroy itself. */
	public static void destroyProviders() throws Exception {
		for (String name : startedProviders)
			((Provider) ServiceProvider.getRegistry().lookup(name)).destroy();
		startedProviders.clear();
	}

	/**
	 * Downloads each file marked with the association to scratchDir/NAME_computed and compares it
	 * with truthDir/NAME, NAME being the last segment of its URL.
	 */
	public void assertFilesWithMarkedValue(Context context, File scratchDir, String truthDir, String association)
			throws Exception {
		List<Object> urls = context.getMarkedValues(association);
		Assert.assertFalse("no value marked " + association + " in context", urls.isEmpty());
		for (Object url : urls) {
			String[] fn = ((URL) url).getFile().split("/");
			File computed = new File(scratchDir, fn[fn.length - 1] + "_computed");
			GenericUtil.download((URL) url, computed);
			File truth = new File(truthDir, fn[fn.length - 1]);
			FileAssert.assertEquals(association + ": " + computed + " does not equal " + truth, truth, computed);
		}
	}
}
