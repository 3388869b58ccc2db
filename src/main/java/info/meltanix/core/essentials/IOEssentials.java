/*
 * Reads and writes whole files as UTF-8 text, printing and swallowing any IOException, so callers
 * never see an exception from either method.
 */
package info.meltanix.core.essentials;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IOEssentials {
	public static String readString(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed read returns the same empty string as an empty file, so a caller cannot
			// tell the two cases apart.
			return "";
		}
	}

	public static void write(String text, File file) {
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
