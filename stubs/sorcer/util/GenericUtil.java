// Stand-in for the service framework's file utilities.
package sorcer.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GenericUtil {

	public static void copyFile(File from, File to) throws IOException {
		to.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void download(URL url, File to) throws IOException {
		to.getAbsoluteFile().getParentFile().mkdirs();
		try (InputStream in = url.openStream()) {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Deletes everything inside dir; dir itself stays. */
	public static void deleteFilesAndSubDirs(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			deleteFilesAndSubDirs(file);
			file.delete();
		}
	}
}
