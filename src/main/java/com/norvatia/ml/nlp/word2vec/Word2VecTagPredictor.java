/*
 * Suggests up to three category names for a set of keywords, using word vectors from the word2vec
 * text file. On the first call, loadData reads every vector and the category list, drops
 * categories that have no vector, and keeps both in static fields for later calls.
 * getCategoryForKeywords averages the vectors of each keyword word it knows, scores each
 * category's own vector against that mean by cosine similarity, sorts the categories by score and
 * keeps the first three.
 */
package com.norvatia.ml.nlp.word2vec;

import com.norvatia.ml.nlp.util.NLPFiles;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Categories of keywords from word vectors: the mean vector of the keywords' words is compared
 * with each category's own vector by cosine similarity.
 */
public class Word2VecTagPredictor {

	private static final int TOP_CATEGORIES = 3;

	private static Map<String, double[]> vectors = null;
	private static List<String> categories = null;

	/**
	 * The categories the keywords have in common, best first; empty when no keyword word has a
	 * vector.
	 */
	public static JSONArray getCategoryForKeywords(Set<String> keywords) throws MLException {
		loadData();

		double[] mean = null;
		int count = 0;
		for (String keyword : keywords) {
			// Each keyword is lowercased and split on single spaces. A word that appears in
			// several keywords is added each time, so it pulls the mean toward itself.
			for (String word : keyword.toLowerCase().split(" ")) {
				double[] vector = vectors.get(word);
				if (vector == null) continue;
				if (mean == null) mean = new double[vector.length];
				for (int i = 0; i < vector.length; i++) mean[i] += vector[i];
				count++;
			}
		}

		JSONArray result = new JSONArray();
		// count is zero only when no word had a vector, and that is also the only case where mean
		// is still null. Returning here keeps the division below safe.
		if (count == 0) return result;
		for (int i = 0; i < mean.length; i++) mean[i] /= count;

		Map<String, Double> scores = new LinkedHashMap<>();
		for (String category : categories) {
			// loadData removed every category without a vector, so vectors.get never returns null
			// here.
			scores.put(category, cosineSimilarity(vectors.get(category), mean));
		}
		for (String category : NLPUtils.sortByValue(scores).keySet()) {
			if (result.length() == TOP_CATEGORIES) break;
			result.put(category);
		}
		return result;
	}

	private static double cosineSimilarity(double[] a, double[] b) {
		double dot = 0, normA = 0, normB = 0;
		for (int i = 0; i < a.length; i++) {
			dot += a[i] * b[i];
			normA += a[i] * a[i];
			normB += b[i] * b[i];
		}
		// If either vector is all zeros, the score is 0 instead of a division by zero.
		return (normA == 0 || normB == 0) ? 0 : dot / Math.sqrt(normA * normB);
	}

	// word2vec text format: a "<words> <dimensions>" line, then "word v1 ... vN" a line
	private static synchronized void loadData() throws MLException {
		if (vectors != null) return;
		try {
			List<String> lines = Files.readAllLines(Path.of(NLPFiles.WORD2VEC_PATH));
			Map<String, double[]> wordVectors = new HashMap<>();
			// subList skips the header line. An empty file makes subList(1, 0) throw, and the
			// catch below turns that into an MLException.
			for (String line : lines.subList(1, lines.size())) {
				String[] parts = line.trim().split("\\s+");
				// A line with a word but no numbers after it is skipped.
				if (parts.length < 2) continue;
				double[] vector = new double[parts.length - 1];
				for (int i = 1; i < parts.length; i++) vector[i - 1] = Double.parseDouble(parts[i]);
				wordVectors.put(parts[0], vector);
			}

			List<String> names = Files.readAllLines(Path.of(NLPFiles.CATEGORIES_PATH));
			names.removeIf(name -> !wordVectors.containsKey(name));
			categories = names;
			// vectors is assigned last because it is the loaded flag checked at the top; a failure
			// anywhere above leaves it null, and the next call loads everything again.
			vectors = wordVectors;
		} catch (IOException | RuntimeException e) {
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Could not read the word vectors", e);
		}
	}
}
