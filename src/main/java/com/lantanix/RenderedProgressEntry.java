/*
 * Holds one display-ready progress entry; message builds a text-only entry with empty key and
 * names, no PNG, 0% and not hidden.
 */
package com.lantanix;

import java.nio.file.Path;
import java.util.Optional;

public record RenderedProgressEntry(
	String line,
	Optional<Path> pngPath,
	String key,
	String modpackName,
	String worldName,
	String progressText,
	double completionPercentage,
	boolean hidden
) {
	public static RenderedProgressEntry message(String line) {
		return new RenderedProgressEntry(line, Optional.empty(), "", "", "", line, 0.0D, false);
	}
}
