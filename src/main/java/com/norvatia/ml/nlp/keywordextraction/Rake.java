package com.norvatia.ml.nlp.keywordextraction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * RAKE over the phrases of a document: a word scores degree / frequency, where its frequency is
 * how often it occurs in phrases and its degree the sum of the lengths of those phrases; a phrase
 * scores the sum of its words' scores.
 */
public class Rake {

	/**
	 * Keyed by index word (the phrase's lemmas, lowercased, joined by spaces), in first-seen order.
	 */
	public static Map<String, KeywordData> doRake(LinkedList<Keyword> keywords) {
		Map<String, KeywordData> result = new LinkedHashMap<>();
		Map<String, Integer> wordFrequency = new HashMap<>();
		Map<String, Integer> wordDegree = new HashMap<>();

		for (Keyword keyword : keywords) {
			String indexWord = String.join(" ", keyword.getLemma()).toLowerCase();
			result.computeIfAbsent(indexWord, k -> new KeywordData(keyword)).addOccurrence(keyword);

			String[] words = indexWord.split(" ");
			for (String word : words) {
				wordFrequency.merge(word, 1, Integer::sum);
				wordDegree.merge(word, words.length, Integer::sum);
			}
		}

		for (Map.Entry<String, KeywordData> entry : result.entrySet()) {
			double score = 0;
			for (String word : entry.getKey().split(" ")) {
				score += (double) wordDegree.get(word) / wordFrequency.get(word);
			}
			entry.getValue().setRakeWordScore(score);
		}
		return result;
	}
}
