/*
 * Text helpers for the NLP code: whitespace and punctuation stripping, sets of Universal POS tags,
 * a stopword set read on first use, and a sort of maps by value in descending order. The stopword
 * set is read once under a synchronized getter and then shared. If the read fails, an
 * UncheckedIOException is thrown and the field stays null, so the next call reads the file again.
 */
package com.norvatia.ml.nlp.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NLPUtils {

	// Universal POS tags, as the tagger emits them
	public static final Set<String> NOUNS = Set.of("NOUN", "PROPN");
	public static final Set<String> VERBS = Set.of("VERB");
	public static final Set<String> ADJ = Set.of("ADJ");

	private static Set<String> stopWords = null;

	public static String cleanText(String text) {
		// Collapses each run of whitespace, including newlines, into one space and trims the ends,
		// so "a\n\n b " becomes "a b".
		return text.replaceAll("\\s+", " ").trim();
	}

	public static String removePunctuations(String text) {
		// \p{Punct} matches only ASCII punctuation here, so non-ASCII marks such as curly quotes
		// stay in the text.
		return text.replaceAll("\\p{Punct}", "");
	}

	/**
	 * Lowercase English stopwords, read once from NLPFiles.STOPWORDS_PATH.
	 */
	public static synchronized Set<String> getStopWords() {
		if (stopWords == null) {
			try {
				Set<String> words = new HashSet<>();
				for (String line : Files.readAllLines(Path.of(NLPFiles.STOPWORDS_PATH))) {
					if (isValidString(line)) words.add(line.trim().toLowerCase());
				}
				stopWords = words;
			} catch (IOException e) {
				throw new UncheckedIOException("Stopword file not found: " + NLPFiles.STOPWORDS_PATH, e);
			}
		}
		return stopWords;
	}

	/**
	 * A new map ordered by value, highest first; equal values keep their order.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
		List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
		// Comparing e2 against e1 reverses the natural order, so the highest value comes first;
		// List.sort is stable, which keeps ties in their original order.
		entries.sort((e1, e2) -> e2.getValue().compareTo(e1.getValue()));

		Map<K, V> sorted = new LinkedHashMap<>();
		for (Map.Entry<K, V> entry : entries) {
			sorted.put(entry.getKey(), entry.getValue());
		}
		return sorted;
	}

	public static boolean isValidString(String text) {
		return text != null && !text.isBlank();
	}
}
