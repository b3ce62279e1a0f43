/*
 * Keeps quest progress for each modpack-and-world pair in a JSON data file under the configured
 * root directory, and rebuilds a plain-text progress file from it after each change. Most public
 * operations follow the same steps: resolve the root, and return without effect if there is none;
 * make sure the folders and files exist; read the whole JSON; change records in memory; write the
 * JSON back; then re-render the text file. Records are matched by a key built from the modpack and
 * world names. Hidden records are left out of the text file and of the default entry list. IO
 * failures are logged rather than thrown.
 */
package com.lantanix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class QuestProgressStorage {
	public static final String PROGRESS_FILE_NAME = "LantaNixProgress.txt";
	public static final String PNG_DIRECTORY_NAME = "LantaNixPNGs";
	public static final String DATA_FILE_NAME = "LantaNixData.json";

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Matches the count suffix that formatProgress writes, such as "(5/10 quests completed)", with
	 * group 1 as the completed count and group 2 as the total.
	 */
	private static final Pattern QUEST_COUNT_PATTERN = Pattern.compile("\\((\\d+)/(\\d+) quests completed\\)");
	/**
	 * Captures the first number written before a percent sign, such as "42.5" in "42.5%
	 * Completed".
	 */
	private static final Pattern PROGRESS_PERCENT_PATTERN = Pattern.compile("(\\d+(?:\\.\\d+)?)%");
	private QuestProgressStorage() {
	}

	/**
	 * Creates the record for this modpack and world, or updates it in place, from the snapshot and
	 * stamps it with the current time.
	 */
	public static void updateRecord(String modpackName, String worldName, QuestProgressSnapshot snapshot) {
		Optional<Path> dataRoot = TrackerConfig.getDataRootDirectory();
		if (dataRoot.isEmpty()) {
			return;
		}

		try {
			ensureRootFiles(dataRoot.get());
			DataFile dataFile = readDataFile(dataRoot.get());
			ProgressRecord record = findOrCreateRecord(dataFile, modpackName, worldName);
			Optional<Path> pngPath = ModpackPngManager.getExistingModpackPngPath(modpackName);

			record.modpackName = modpackName;
			record.worldName = worldName;
			record.ftbQuestsInstalled = snapshot.questSystemInstalled();
			record.questSystemName = snapshot.questSystemName();
			record.completedQuests = snapshot.completedQuests();
			record.totalQuests = snapshot.totalQuests();
			// If no PNG is found now, the file name stored earlier is kept.
			record.pngFileName = pngPath.map(path -> path.getFileName().toString()).orElse(record.pngFileName);
			// Cleared because formatProgress and completionPercentage prefer a non-blank legacy
			// text over the fresh counts.
			record.legacyProgressText = null;
			record.updatedAtEpochMillis = Instant.now().toEpochMilli();
			writeDataFile(dataRoot.get(), dataFile);
			renderProgressFile(dataRoot.get(), dataFile);
		} catch (IOException exception) {
			LantaNix.LOGGER.error("Failed to update LantaNix data", exception);
		}
	}

	/**
	 * Updates the stored file name on every record of the modpack, across all its worlds. Only the
	 * bare file name is kept, and it is resolved against the PNG directory when rendering. Nothing
	 * is written if every record already has this name.
	 */
	public static void setPngForModpack(String modpackName, Path pngPath) {
		Optional<Path> dataRoot = TrackerConfig.getDataRootDirectory();
		if (dataRoot.isEmpty() || modpackName == null || modpackName.isBlank() || pngPath == null) {
			return;
		}

		try {
			ensureRootFiles(dataRoot.get());
			DataFile dataFile = readDataFile(dataRoot.get());
			String fileName = pngPath.getFileName().toString();
			boolean updated = false;
			for (ProgressRecord record : dataFile.records) {
				if (modpackName.equals(record.modpackName) && !fileName.equals(record.pngFileName)) {
					record.pngFileName = fileName;
					updated = true;
				}
			}

			if (updated) {
				writeDataFile(dataRoot.get(), dataFile);
				renderProgressFile(dataRoot.get(), dataFile);
			}
		} catch (IOException exception) {
			LantaNix.LOGGER.warn("Failed to attach modpack PNG to LantaNix records", exception);
		}
	}

	/**
	 * Rebuilds the text file from the stored data without changing records. TrackerConfig display
	 * settings are read again on each render, so the output reflects their current values.
	 */
	public static void renderProgressFile() {
		Optional<Path> dataRoot = TrackerConfig.getDataRootDirectory();
		if (dataRoot.isEmpty()) {
			return;
		}

		try {
			ensureRootFiles(dataRoot.get());
			renderProgressFile(dataRoot.get(), readDataFile(dataRoot.get()));
		} catch (IOException exception) {
			LantaNix.LOGGER.error("Failed to render {}", PROGRESS_FILE_NAME, exception);
		}
	}

	public static List<RenderedProgressEntry> getRenderedEntries() {
		return getRenderedEntries(false);
	}

	/**
	 * Returns entries in stored record order. If the read fails, it returns a single message entry
	 * instead of an empty list, so the failure still shows up as a line.
	 */
	public static List<RenderedProgressEntry> getRenderedEntries(boolean includeHidden) {
		Optional<Path> dataRoot = TrackerConfig.getDataRootDirectory();
		if (dataRoot.isEmpty()) {
			return List.of();
		}

		try {
			ensureRootFiles(dataRoot.get());
			DataFile dataFile = readDataFile(dataRoot.get());
			List<RenderedProgressEntry> entries = new ArrayList<>();
			for (ProgressRecord record : dataFile.records) {
				if (!record.hidden || includeHidden) {
					entries.add(renderEntry(dataRoot.get(), record));
				}
			}
			return entries;
		} catch (IOException exception) {
			LantaNix.LOGGER.error("Failed to read LantaNix entries", exception);
			return List.of(RenderedProgressEntry.message("Could not read LantaNix data."));
		}
	}

	/**
	 * A read failure is logged and treated as having no hidden entries.
	 */
	public static boolean hasHiddenEntries() {
		Optional<Path> dataRoot = TrackerConfig.getDataRootDirectory();
		if (dataRoot.isEmpty()) {
			return false;
		}

		try {
			ensureRootFiles(dataRoot.get());
			DataFile dataFile = readDataFile(dataRoot.get());
			for (ProgressRecord record : dataFile.records) {
				if (record.hidden) {
					return true;
				}
			}
		} catch (IOException exception) {
			LantaNix.LOGGER.warn("Failed to read hidden LantaNix entries", exception);
		}

		return false;
	}

	/**
	 * The key must equal a stored record key, as exposed by RenderedProgressEntry.key. Only the
	 * first matching record is changed. An unknown key, or a record already in the requested
	 * state, leads to no write.
	 */
	public static void setEntryHidden(String key, boolean hidden) {
		Optional<Path> dataRoot = TrackerConfig.getDataRootDirectory();
		if (dataRoot.isEmpty() || key == null || key.isBlank()) {
			return;
		}

		try {
			ensureRootFiles(dataRoot.get());
			DataFile dataFile = readDataFile(dataRoot.get());
			boolean updated = false;
			for (ProgressRecord record : dataFile.records) {
				if (key.equals(record.key) && record.hidden != hidden) {
					record.hidden = hidden;
					updated = true;
					break;
				}
			}

			if (updated) {
				writeDataFile(dataRoot.get(), dataFile);
				renderProgressFile(dataRoot.get(), dataFile);
			}
		} catch (IOException exception) {
			LantaNix.LOGGER.warn("Failed to update hidden LantaNix entry", exception);
		}
	}

	/**
	 * Records named in orderedKeys come first, in that order, and the rest keep their relative
	 * order after them. For example, records A, B, C with keys [C, X, C, A] become C, A, B: X
	 * matches nothing and the second C is skipped. A record whose key repeats an earlier record's
	 * key is dropped from the saved list.
	 */
	public static void applyCustomOrder(List<String> orderedKeys) {
		Optional<Path> dataRoot = TrackerConfig.getDataRootDirectory();
		if (dataRoot.isEmpty() || orderedKeys == null || orderedKeys.isEmpty()) {
			return;
		}

		try {
			ensureRootFiles(dataRoot.get());
			DataFile dataFile = readDataFile(dataRoot.get());
			List<ProgressRecord> reorderedRecords = new ArrayList<>();
			Set<String> usedKeys = new HashSet<>();

			for (String key : orderedKeys) {
				for (ProgressRecord record : dataFile.records) {
					// The add succeeds only the first time a key is seen, so a key repeated in
					// orderedKeys places its record once.
					if (key.equals(record.key) && usedKeys.add(key)) {
						reorderedRecords.add(record);
						break;
					}
				}
			}

			for (ProgressRecord record : dataFile.records) {
				if (usedKeys.add(record.key)) {
					reorderedRecords.add(record);
				}
			}

			dataFile.records = reorderedRecords;
			writeDataFile(dataRoot.get(), dataFile);
			renderProgressFile(dataRoot.get(), dataFile);
		} catch (IOException exception) {
			LantaNix.LOGGER.warn("Failed to save custom LantaNix order", exception);
		}
	}

	/**
	 * Only builds the path; unlike most methods here, it creates no files.
	 */
	public static Optional<Path> getProgressFilePath() {
		return TrackerConfig.getDataRootDirectory().map(path -> path.resolve(PROGRESS_FILE_NAME));
	}

	public static Optional<Path> getPngDirectoryPath() {
		return TrackerConfig.getDataRootDirectory().map(path -> path.resolve(PNG_DIRECTORY_NAME));
	}
	/**
	 * Reads a text file in the rendered line format into records. Lines whose modpack and world
	 * already have a record are skipped, so a repeated import adds no duplicates. The JSON is
	 * rewritten even when no line was added.
	 */
	public static void importLegacyProgressFile(Path legacyProgressFile) {
		Optional<Path> dataRoot = TrackerConfig.getDataRootDirectory();
		if (dataRoot.isEmpty() || Files.notExists(legacyProgressFile)) {
			return;
		}

		try {
			ensureRootFiles(dataRoot.get());
			DataFile dataFile = readDataFile(dataRoot.get());
			for (String line : Files.readAllLines(legacyProgressFile, StandardCharsets.UTF_8)) {
				importLegacyLine(dataFile, line);
			}
			writeDataFile(dataRoot.get(), dataFile);
			renderProgressFile(dataRoot.get(), dataFile);
		} catch (IOException exception) {
			LantaNix.LOGGER.warn("Could not import legacy progress file {}", legacyProgressFile, exception);
		}
	}

	public static void ensureRootFiles() {
		TrackerConfig.getDataRootDirectory().ifPresent(dataRoot -> {
			try {
				ensureRootFiles(dataRoot);
			} catch (IOException exception) {
				LantaNix.LOGGER.error("Failed to create LantaNix data folder {}", dataRoot, exception);
			}
		});
	}

	/**
	 * Creates only the pieces that are missing, so calling it before every operation is cheap.
	 */
	private static void ensureRootFiles(Path dataRoot) throws IOException {
		Files.createDirectories(dataRoot);
		Files.createDirectories(dataRoot.resolve(PNG_DIRECTORY_NAME));

		Path dataFilePath = dataRoot.resolve(DATA_FILE_NAME);
		if (Files.notExists(dataFilePath)) {
			writeDataFile(dataRoot, new DataFile());
			importLegacyProgressFile(dataRoot.resolve(PROGRESS_FILE_NAME));
		}

		Path progressFilePath = dataRoot.resolve(PROGRESS_FILE_NAME);
		if (Files.notExists(progressFilePath)) {
			Files.writeString(progressFilePath, "", StandardCharsets.UTF_8);
		}
	}

	/**
	 * A new record is appended at the end with only its key set, and the caller fills in the other
	 * fields.
	 */
	private static ProgressRecord findOrCreateRecord(DataFile dataFile, String modpackName, String worldName) {
		String key = createKey(modpackName, worldName);
		for (ProgressRecord record : dataFile.records) {
			if (key.equals(record.key)) {
				return record;
			}
		}

		ProgressRecord record = new ProgressRecord();
		record.key = key;
		dataFile.records.add(record);
		return record;
	}

	/**
	 * Gson returns null for an empty file, which becomes a fresh DataFile. Records that are null
	 * become an empty list. Malformed JSON is rethrown as IOException, so callers handle it in
	 * their existing catch.
	 */
	private static DataFile readDataFile(Path dataRoot) throws IOException {
		Path dataFilePath = dataRoot.resolve(DATA_FILE_NAME);
		try (Reader reader = Files.newBufferedReader(dataFilePath, StandardCharsets.UTF_8)) {
			DataFile dataFile = GSON.fromJson(reader, DataFile.class);
			if (dataFile == null) {
				return new DataFile();
			}
			if (dataFile.records == null) {
				dataFile.records = new ArrayList<>();
			}
			return dataFile;
		} catch (JsonSyntaxException exception) {
			throw new IOException("Could not parse " + dataFilePath, exception);
		}
	}

	/**
	 * Replaces the whole file with the pretty-printed JSON of every record.
	 */
	private static void writeDataFile(Path dataRoot, DataFile dataFile) throws IOException {
		Path dataFilePath = dataRoot.resolve(DATA_FILE_NAME);
		try (Writer writer = Files.newBufferedWriter(dataFilePath, StandardCharsets.UTF_8)) {
			GSON.toJson(dataFile, writer);
		}
	}

	/**
	 * Writes one line per non-hidden record, in list order, replacing the previous contents.
	 */
	private static void renderProgressFile(Path dataRoot, DataFile dataFile) throws IOException {
		List<String> lines = new ArrayList<>();
		for (ProgressRecord record : dataFile.records) {
			if (!record.hidden) {
				lines.add(renderEntry(dataRoot, record).line());
			}
		}
		Files.write(dataRoot.resolve(PROGRESS_FILE_NAME), lines, StandardCharsets.UTF_8);
	}

	/**
	 * The line reads "Modpack - World - progress". It gets a "[file.png] - " prefix when PNG
	 * display is on and a PNG is found, which is the same layout importLegacyLine parses back.
	 * When PNG display is off, the entry carries no PNG path.
	 */
	private static RenderedProgressEntry renderEntry(Path dataRoot, ProgressRecord record) {
		Optional<Path> pngPath = resolvePngPath(dataRoot, record);
		String modpackName = safeText(record.modpackName);
		String worldName = safeText(record.worldName);
		String progressText = formatProgress(record);
		String line = modpackName + " - " + worldName + " - " + progressText;
		if (TrackerConfig.shouldDisplayModpackPngs() && pngPath.isPresent()) {
			line = "[" + pngPath.get().getFileName().toString() + "] - " + line;
		}
		return new RenderedProgressEntry(
			line,
			TrackerConfig.shouldDisplayModpackPngs() ? pngPath : Optional.empty(),
			safeText(record.key),
			modpackName,
			worldName,
			progressText,
			completionPercentage(record),
			record.hidden
		);
	}

	/**
	 * Looks up a PNG in three steps. First the stored file name, then the sanitized modpack name
	 * plus ".png" (for example "Pack: 2" gives "Pack_ 2.png"), and last a case-insensitive match
	 * on the normalized name over the directory.
	 */
	private static Optional<Path> resolvePngPath(Path dataRoot, ProgressRecord record) {
		Path pngDirectory = dataRoot.resolve(PNG_DIRECTORY_NAME);
		Optional<Path> explicitPngPath = resolvePngFile(pngDirectory, record.pngFileName);
		if (explicitPngPath.isPresent()) {
			return explicitPngPath;
		}

		String modpackName = safeText(record.modpackName);
		Optional<Path> namedPngPath = resolvePngFile(pngDirectory, sanitizeFileName(modpackName) + ".png");
		if (namedPngPath.isPresent()) {
			return namedPngPath;
		}

		return findPngByNormalizedName(pngDirectory, modpackName);
	}

	private static Optional<Path> resolvePngFile(Path pngDirectory, String fileName) {
		if (fileName == null || fileName.isBlank()) {
			return Optional.empty();
		}

		Path pngPath = pngDirectory.resolve(fileName);
		// Only an existing regular file counts, so a stale stored name falls through to the next
		// lookup.
		return Files.isRegularFile(pngPath) ? Optional.of(pngPath) : Optional.empty();
	}

	/**
	 * Returns the first file whose normalized base name equals the normalized modpack name, so "my
	 * pack.PNG" matches "My Pack". If several match, the result depends on the listing order of
	 * Files.list. A listing error is logged at debug level and gives empty.
	 */
	private static Optional<Path> findPngByNormalizedName(Path pngDirectory, String modpackName) {
		if (modpackName.isBlank() || !Files.isDirectory(pngDirectory)) {
			return Optional.empty();
		}

		String normalizedModpackName = normalizePngName(modpackName);
		try (Stream<Path> paths = Files.list(pngDirectory)) {
			return paths
				.filter(Files::isRegularFile)
				.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
				.filter(path -> normalizePngName(stripPngExtension(path.getFileName().toString())).equals(normalizedModpackName))
				.findFirst();
		} catch (IOException exception) {
			LantaNix.LOGGER.debug("Could not search modpack PNG directory {}", pngDirectory, exception);
			return Optional.empty();
		}
	}

	/**
	 * The extension check ignores case, so "Pack.PNG" gives "Pack".
	 */
	private static String stripPngExtension(String fileName) {
		return fileName.toLowerCase(Locale.ROOT).endsWith(".png")
			? fileName.substring(0, fileName.length() - 4)
			: fileName;
	}

	private static String normalizePngName(String value) {
		// Trailing dots are removed before lowercasing, so "Pack..." and "pack" compare equal.
		String sanitized = sanitizeFileName(value).replaceAll("\\.+$", "");
		return sanitized.toLowerCase(Locale.ROOT);
	}

	/**
	 * Keeps the length the same by replacing each character other than a letter, digit, space,
	 * '-', '_' or '.' with '_'. For example, "A/B:C" gives "A_B_C".
	 */
	private static String sanitizeFileName(String value) {
		StringBuilder builder = new StringBuilder(value.length());
		for (int index = 0; index < value.length(); index++) {
			char character = value.charAt(index);
			builder.append(isSafeFileNameCharacter(character) ? character : '_');
		}
		return builder.toString();
	}

	private static boolean isSafeFileNameCharacter(char character) {
		return Character.isLetterOrDigit(character)
			|| character == ' '
			|| character == '-'
			|| character == '_'
			|| character == '.';
	}

	private static String formatProgress(ProgressRecord record) {
		// The literal "null" is one of the texts importLegacyLine reads back as "not installed".
		if (!record.ftbQuestsInstalled) {
			return "null";
		}

		if (record.legacyProgressText != null && !record.legacyProgressText.isBlank()) {
			return record.legacyProgressText;
		}

		// Negative counts count as zero, and a zero total gives 0% instead of dividing by zero.
		int totalQuests = Math.max(0, record.totalQuests);
		int completedQuests = Math.max(0, record.completedQuests);
		double progress = totalQuests == 0
			? 0.0D
			: completedQuests * 100.0D / totalQuests;
		String formattedProgress;

		if (TrackerConfig.shouldShowProgressWithTwoDecimals()) {
			// With 1 of 3 quests this gives "33.33", and the other branch gives "33". Locale.ROOT
			// keeps '.' as the decimal separator, which is the form PROGRESS_PERCENT_PATTERN
			// expects.
			DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
			formattedProgress = decimalFormat.format(progress);
		} else {
			formattedProgress = Long.toString(Math.round(progress));
		}

		String text = formattedProgress + "% Completed";
		if (TrackerConfig.shouldShowCompletedQuestCount()) {
			return text + " (" + completedQuests + "/" + totalQuests + " quests completed)";
		}
		return text;
	}

	/**
	 * Gives the same progress as a number clamped to 0..100. For legacy text, it uses the first
	 * number followed by '%'. Text without such a number gives 0.
	 */
	private static double completionPercentage(ProgressRecord record) {
		if (!record.ftbQuestsInstalled) {
			return 0.0D;
		}

		if (record.legacyProgressText != null && !record.legacyProgressText.isBlank()) {
			Matcher matcher = PROGRESS_PERCENT_PATTERN.matcher(record.legacyProgressText);
			if (matcher.find()) {
				try {
					return clampPercentage(Double.parseDouble(matcher.group(1)));
				} catch (NumberFormatException ignored) {
					return 0.0D;
				}
			}
			return 0.0D;
		}

		int totalQuests = Math.max(0, record.totalQuests);
		int completedQuests = Math.max(0, record.completedQuests);
		return totalQuests == 0
			? 0.0D
			: clampPercentage(completedQuests * 100.0D / totalQuests);
	}

	private static double clampPercentage(double percentage) {
		return Math.max(0.0D, Math.min(100.0D, percentage));
	}

	private static String safeText(String value) {
		return value == null ? "" : value;
	}

	private static String createKey(String modpackName, String worldName) {
		// Joins the names with the U+001F control character; a null name becomes the text "null"
		// through string concatenation.
		return modpackName + '\u001F' + worldName;
	}

	/**
	 * Parses one rendered line. For example, "[atm.png] - ATM - World 1 - 50% Completed (5/10
	 * quests completed)" gives png "atm.png", modpack "ATM", world "World 1" and counts 5/10.
	 * Without the count suffix, "50% Completed" is kept as legacy text.
	 */
	private static void importLegacyLine(DataFile dataFile, String line) {
		String trimmedLine = line.trim();
		if (trimmedLine.isEmpty()) {
			return;
		}

		String pngFileName = null;
		if (trimmedLine.startsWith("[")) {
			int endBracket = trimmedLine.indexOf("] - ");
			// A value above 1 needs at least one character between the brackets. Otherwise the
			// line is parsed as if it had no prefix.
			if (endBracket > 1) {
				pngFileName = trimmedLine.substring(1, endBracket);
				trimmedLine = trimmedLine.substring(endBracket + 4);
			}
		}

		// The limit of 3 keeps any further " - " inside the progress text.
		String[] parts = trimmedLine.split(" - ", 3);
		if (parts.length < 3) {
			return;
		}

		String modpackName = parts[0].trim();
		String worldName = parts[1].trim();
		String progressText = parts[2].trim();
		if (modpackName.isEmpty() || worldName.isEmpty()) {
			return;
		}

		String key = createKey(modpackName, worldName);
		for (ProgressRecord existingRecord : dataFile.records) {
			if (key.equals(existingRecord.key)) {
				return;
			}
		}

		ProgressRecord record = new ProgressRecord();
		record.key = key;
		record.modpackName = modpackName;
		record.worldName = worldName;
		record.pngFileName = pngFileName;
		record.updatedAtEpochMillis = Instant.now().toEpochMilli();

		// Both texts mean no quest system: the older wording and the "null" that formatProgress
		// writes.
		if (progressText.equalsIgnoreCase("FTB Quests not installed") || progressText.equalsIgnoreCase("null")) {
			record.ftbQuestsInstalled = false;
			record.questSystemName = "null";
		} else {
			record.ftbQuestsInstalled = true;
			Matcher matcher = QUEST_COUNT_PATTERN.matcher(progressText);
			if (matcher.find()) {
				record.completedQuests = Integer.parseInt(matcher.group(1));
				record.totalQuests = Integer.parseInt(matcher.group(2));
			} else {
				record.legacyProgressText = progressText;
			}
		}

		dataFile.records.add(record);
	}

	/**
	 * Root of the JSON file. Gson maps field names to JSON keys, so renaming a field stops
	 * existing files from reading that value.
	 */
	private static final class DataFile {
		int version = 1;
		List<ProgressRecord> records = new ArrayList<>();
	}

	/**
	 * The key must stay equal to createKey(modpackName, worldName), because lookups match on the
	 * key alone. legacyProgressText is set only by import and is cleared by updateRecord.
	 */
	private static final class ProgressRecord {
		String key = "";
		String modpackName = "";
		String worldName = "";
		boolean ftbQuestsInstalled;
		String questSystemName = "FTB Quests";
		int completedQuests;
		int totalQuests;
		String pngFileName;
		String legacyProgressText;
		boolean hidden;
		long updatedAtEpochMillis;
	}
}
