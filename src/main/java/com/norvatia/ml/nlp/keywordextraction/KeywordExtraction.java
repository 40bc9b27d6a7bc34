/*
 * Builds a JSON keyword response for a document. The document may first be reduced to the
 * sentences whose top language score is "en". Noun phrases from Keyword.getKeywords are then
 * either returned as plain strings, or passed through Rake.doRake and filterKeywords and shaped by
 * KEModels. The ranked modes order entries by a score built from the RAKE word score, the
 * frequency, and a rank that steps down along the wiki-score order. Two static fields are shared
 * across calls: the wiki title map, loaded once from a file, and words, which the title-generation
 * mode sets before isValidTitle reads it.
 */
package com.norvatia.ml.nlp.keywordextraction;

import com.norvatia.ml.algo.jlanguagedetection.JLanguageDetection;
import com.norvatia.ml.nlp.textprocessor.SentenceDetector;
import com.norvatia.ml.nlp.util.NLPFiles;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.nlp.word2vec.Word2VecTagPredictor;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;
import com.norvatia.ml.wrapper.util.MathUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.stemmer.PorterStemmer;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordExtraction {

	/**
	 * The rank starts at 1.0 and falls by 0.05 for each ranked keyword, down to 0.1, which it
	 * reaches after 18 steps (1.0 - 18 × 0.05).
	 */
	private static final double MAX_KEY_RANK = 1d;
	private static final double MIN_KEY_RANK = 0.1d;
	private static final double RANK_DIFF = 0.05d;
	/**
	 * Holds the frequent stems of the most recent document processed in
	 * RANKED_KEYWORDS_FOR_TITLE_GENERATION mode. It is null until that mode has run once.
	 */
	public static List<String> words;

	/**
	 * Filled on the first getWikiScore call that reads the file and kept for the life of the process.
	 */
	private static LinkedHashMap<String, Integer> wikiTitlesScore = null;

	/**
	 * ONLY_VALID_KEYWORDS returns a flat array of phrase strings. RANKED_KEYWORDS_WITH_FREQ
	 * returns an array of objects. Every other mode wraps a single result object in a one-element
	 * array.
	 */
	public enum KEModels {
		ONLY_VALID_KEYWORDS,
		RANKED_KEYWORDS,
		RANKED_KEYWORDS_WITH_CATEGORY,
		RANKED_KEYWORDS_WITH_INDEX,
		RANKED_KEYWORDS_WITH_FREQ,
		RANKED_KEYWORDS_FOR_TITLE_GENERATION
	}

	public static JSONArray getKeywords(String document, int maxKeyLength, int topN,
										boolean cleanText, boolean removeStopwords,
										KEModels modelType) throws MLException {

		if (cleanText) {
			String[] sentences = SentenceDetector.doSentenceSplitting(document);

			document = "";
			for (String sentence : sentences) {
				// predict the sentence language; returns the first 10 languages and their scores
				JSONObject sentenceLangPred = JLanguageDetection.predictLanguage(sentence, 10);

				// Starting below any score means the first language always wins. An empty
				// prediction leaves the key as "", and the sentence is dropped.
				double highestValue = Integer.MIN_VALUE;
				String highestValueKey = "";

				for (String key : sentenceLangPred.keySet()) {
					double value = sentenceLangPred.getDouble(key);
					if (value > highestValue) {
						highestValue = value;
						highestValueKey = key;
					}
				}

				// only english sentences are kept
				if (highestValueKey.equals("en")) {
					// If no sentence is kept, the document becomes empty and no phrases are found.
					document += sentence + " ";
				}
			}
		}


		LinkedList<Keyword> keywords = Keyword.getKeywords(document, removeStopwords);

		if (keywords == null) {
			return new JSONArray();
		}

		JSONArray response;
		if (modelType.equals(KEModels.ONLY_VALID_KEYWORDS)) {
			response = new JSONArray();
			// Only the token count is checked here: duplicates are kept, and topN and stop-word
			// checks on the whole phrase are not applied.
			keywords.stream().filter(keyword -> keyword.getKeyLength() <= maxKeyLength)
					.forEach(keyword -> response.put(keyword.getKeyword()));
		} else {
			Map<String, KeywordData> keywordsWithRakeInfo = Rake.doRake(keywords);
			Map<String, KeywordData> filteredKeywords = filterKeywords(keywordsWithRakeInfo, maxKeyLength);

			if (modelType.equals(KEModels.RANKED_KEYWORDS_WITH_FREQ)) {
				response = sortKeywordsByFreq(filteredKeywords, topN);
			} else {
				// Only the key order of this map is used below; the scores are not placed in the
				// response.
				Map<String, Double> rankedKeywords = rankKeywords(filteredKeywords);
				JSONObject result;

				switch (modelType) {
					case RANKED_KEYWORDS_WITH_INDEX:
						result = getIndexKeywords(rankedKeywords.keySet(), filteredKeywords, topN);
						break;
					case RANKED_KEYWORDS_WITH_CATEGORY:
						result = getTopNKeywords(rankedKeywords.keySet(), filteredKeywords, topN, true, false);
						break;
					case RANKED_KEYWORDS_FOR_TITLE_GENERATION:
						// This must run before getTopNKeywords, because isValidTitle reads words.
						words = Keyword.getFrequentWords(document);
						result = getTopNKeywords(rankedKeywords.keySet(), filteredKeywords, topN, false, true);
						break;
					default:
						result = getTopNKeywords(rankedKeywords.keySet(), filteredKeywords, topN, false, false);
				}
				response = new JSONArray();
				response.put(result);
			}
		}
		return response;
	}

	/**
	 * Produces one response element per input string, in list order, each being the array the
	 * single-document overload returns.
	 */
	public static JSONArray getKeywords(List<String> queryValueList, int maxKeyLength, int topN,
										boolean cleanText, boolean removeStopwords,
										KEModels model) throws MLException {

		JSONArray response = new JSONArray();

		for (int index = 0; index < queryValueList.size(); index++) {
			String queryValue = queryValueList.get(index);
			response.put(getKeywords(queryValue, maxKeyLength, topN,
					cleanText, removeStopwords, model));
		}
		return response;
	}

	/**
	 * Walks the keys in the order given. It skips keywords whose lowercase form starts with a
	 * digit or is a stop word, and reports the frequency as "score". Because count starts at 1
	 * after the first increment, a topN of 0 or less never matches, so all remaining keywords are
	 * returned.
	 */
	private static JSONObject getTopNKeywords(Set<String> keySet,
											  Map<String, KeywordData> filteredKeywords, int topN,
											  boolean findCommonTags, boolean findTitleGeneration) throws MLException {

		JSONArray topNKeywords = new JSONArray();
		Set<String> keywordsForCategory = new LinkedHashSet<>();
		int count = 0;

		for (String indexWord : keySet) {
			KeywordData data = filteredKeywords.get(indexWord);
			String keyword = data.getKeyword();

			if (!isValidKeyword(keyword.toLowerCase())) continue;

			JSONObject result = new JSONObject();
			result.put("keyword", keyword);
			result.put("score", data.getFrequency());

			if (findTitleGeneration) {
				if (!isValidTitle(keyword)) continue;
				// The check comes after validation, so title mode returns at most one keyword, and
				// only one that passes isValidTitle.
				if (topNKeywords.length() == 1) break; // Only one keyword for title generation
			}
			topNKeywords.put(result);

			if (findCommonTags) {
				keywordsForCategory.add(keyword);
			}

			if (++count == topN)
				break;
		}

		JSONObject response = new JSONObject();
		response.put("keywords", topNKeywords);
		if (findCommonTags) {
			response.put("categories", Word2VecTagPredictor.getCategoryForKeywords(keywordsForCategory));
		}

		return response;
	}

	/**
	 * Produces an object keyed by index word. Entries with no word forms are skipped and do not
	 * count toward topN.
	 */
	private static JSONObject getIndexKeywords(Set<String> keySet,
											   Map<String, KeywordData> filteredKeywords, int topN) {
		JSONObject keywordResult = new JSONObject();
		int count = 0;
		for (String indexWord : keySet) {
			KeywordData data = filteredKeywords.get(indexWord);
			Set<String> keywords = data.getKeywords();
			if (keywords.size() <= 0) continue;

			JSONObject result = new JSONObject();
			result.put("keywords", keywords);
			result.put("frequency", data.getFrequency());
			keywordResult.put(indexWord, result);
			if (++count == topN) break;
		}
		return keywordResult;
	}

	/**
	 * Orders the entries with NLPUtils.sortByValue on frequency. Entries without word forms are
	 * skipped and not counted, and a topN of 0 or less imposes no limit.
	 */
	private static JSONArray sortKeywordsByFreq(Map<String, KeywordData> filteredKeywords, int topN) {
		Map<String, Integer> keywordsWithFreq = new LinkedHashMap<>();
		for (String indexWord : filteredKeywords.keySet()) {
			KeywordData data = filteredKeywords.get(indexWord);
			keywordsWithFreq.put(indexWord, data.getFrequency());
		}


		keywordsWithFreq = NLPUtils.sortByValue(keywordsWithFreq);
		JSONArray freqResult = new JSONArray();
		int count = 0;
		for (String indexWord : keywordsWithFreq.keySet()) {
			KeywordData data = filteredKeywords.get(indexWord);
			Set<String> wordForms = data.getKeywords();
			if (wordForms.size() <= 0) continue;

			JSONObject result = new JSONObject();
			result.put("keyword", data.getKeyword());
			result.put("wordForms", wordForms);
			result.put("frequency", data.getFrequency());
			freqResult.put(result);

			if (++count == topN) break;
		}
		return freqResult;
	}

	/**
	 * Each keyword's score is its RAKE word score × frequency × current rank, with the rank
	 * following the wiki-score order. For example, a RAKE score of 4.0, a frequency of 3 and a
	 * rank of 0.9 give 10.8. Keywords rejected by processKeyword are skipped before the rank steps
	 * down, so they use up no rank.
	 */
	private static Map<String, Double> rankKeywords(Map<String, KeywordData> keywordData) throws MLException {

		Map<String, Integer> wikiScore = new LinkedHashMap<>();
		for (String indexWord : keywordData.keySet()) {
			KeywordData data = keywordData.get(indexWord);
			wikiScore.put(indexWord, getWikiScore(data.getKeyword()));
		}

		wikiScore = NLPUtils.sortByValue(wikiScore);

		// rank falls by RANK_DIFF per keyword, down to MIN_KEY_RANK
		Map<String, Double> rankedKeywords = new LinkedHashMap<>();
		double rank = MAX_KEY_RANK;
		for (String indexWord : wikiScore.keySet()) {
			KeywordData data = keywordData.get(indexWord);

			String processedKeyword = processKeyword(data.getKeyword());
			if (!NLPUtils.isValidString(processedKeyword)) continue;

			double score = data.getRakeWordScore() * data.getFrequency() * rank;
			if (rankedKeywords.containsKey(indexWord)) {
				score += rankedKeywords.get(indexWord);
			}
			score = MathUtils.parseDouble(score);
			rankedKeywords.put(indexWord, score);

			// Once the rank equals MIN_KEY_RANK it stays there for all later keywords.
			rank = (rank == MIN_KEY_RANK) ? MIN_KEY_RANK : (rank - RANK_DIFF);
			rank = MathUtils.parseDouble(rank);
		}

		rankedKeywords = NLPUtils.sortByValue(rankedKeywords);
		return rankedKeywords;
	}

	/**
	 * minOccurance uses integer division, so with fewer than 100 entries it is 0 and only the
	 * length limit applies; with 250 entries it is 2. The given map is changed in place and
	 * returned.
	 */
	private static Map<String, KeywordData> filterKeywords(Map<String, KeywordData> keywordsWithRakeInfo,
														   int maxKeyLength) {

		// Iterating over a copy of the keys lets entries be removed from the map during the loop.
		Set<String> indexKeywords = new LinkedHashSet<>(keywordsWithRakeInfo.keySet());
		int minOccurance = indexKeywords.size() / 100;

		for (String indexKeyword : indexKeywords) {
			KeywordData keywordData = keywordsWithRakeInfo.get(indexKeyword);
			if (keywordData.getKeywordLength() > maxKeyLength || keywordData.getFrequency() < minOccurance) {
				keywordsWithRakeInfo.remove(indexKeyword);
			}
		}
		return keywordsWithRakeInfo;
	}

	/**
	 * Returns false when the keyword starts with a digit, is in the stop-word set, or when any
	 * exception is thrown. The set lookup is case-sensitive, so getTopNKeywords lowercases the
	 * keyword first.
	 */
	protected static boolean isValidKeyword(String keyword) {
		try {
			if (keyword.matches("^\\d+.*") || NLPUtils.getStopWords().contains(keyword)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Inside the class, " -'" is a range from space to apostrophe, so those characters, along with
	 * letters, digits, dot and underscore, survive. The result is used only for the validity
	 * check.
	 */
	private static String processKeyword(String keyword) {
		return keyword.replaceAll("[^a-zA-Z0-9 -'._]", "").trim();
	}

	/**
	 * The file is read only while the map is null. On an IOException the map is reset to null, so
	 * the next call retries, and an MLException is thrown. Titles are normalized before lookup:
	 * "Machine-Learning 2" becomes "machine_learning". Unknown titles score 1.
	 */
	private static int getWikiScore(String title) throws MLException {
		if (wikiTitlesScore == null) {
			wikiTitlesScore = new LinkedHashMap<>();

			// each line: title,score
			try (BufferedReader wikiFileReader = new BufferedReader(new FileReader(NLPFiles.WIKI_TITLE_PATH))) {
				String data;
				while ((data = wikiFileReader.readLine()) != null) {
					// Each line is split at every comma: the first field is the title and the
					// second is its integer score.
					String[] titleAndScore = data.split(",");
					wikiTitlesScore.put(titleAndScore[0], Integer.parseInt(titleAndScore[1]));
				}
			} catch (IOException e) {
				wikiTitlesScore = null;
				throw new MLException(StatusCode.BAD_REQUEST,
						"Wiki title file not found.", null);
			}
		}

		title = title.toLowerCase().replaceAll("[^a-zA-Z]+", " ").trim();
		title = title.replaceAll("\\s+", "_");
		return wikiTitlesScore.getOrDefault(title, 1);
	}

	// a title needs more than one word and at least one of the document's frequent word stems
	private static boolean isValidTitle(String keyword){
		String[] keywordList = keyword.split("\\s+");

		// Single-word keywords are rejected before any stemming takes place.
		if(keywordList.length <= 1) return false;

		PorterStemmer stemmer = new PorterStemmer();

		for(String each : keywordList){
			// Tokens are lowercased before stemming so they can be compared with the stems
			// getFrequentWords builds from the lowercased document.
			String stemWord = stemmer.stem(each.toLowerCase());

			for(String item : words){
				if(stemWord.equals(item)){
					return true;
				}
			}
		}

		return false;
	}

}
