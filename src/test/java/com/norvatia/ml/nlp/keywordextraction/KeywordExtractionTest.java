/*
 * Runs KeywordExtraction.getKeywords on a small fixed document with each kind of model, and checks
 * the keywords returned, their order, scores, index entries, frequencies and categories. run calls
 * getKeywords with its fifth flag false, and ranked reads the keyword strings from the first
 * result's "keywords" array. The tests read data files relative to the working directory. One test
 * moves the wiki title file away for a short time to check that load failures repeat.
 */
package com.norvatia.ml.nlp.keywordextraction;

import static com.norvatia.ml.nlp.keywordextraction.KeywordExtraction.KEModels.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvatia.ml.nlp.keywordextraction.KeywordExtraction.KEModels;
import com.norvatia.ml.nlp.util.NLPFiles;
import com.norvatia.ml.wrapper.exception.MLException;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class KeywordExtractionTest {

	/**
	 * In this document "data sets" occurs twice, once capitalised; the other phrases are
	 * engineers, report, garden hoses and climate change.
	 */
	private static final String DOC = "Data sets are large. Engineers use data sets. "
			+ "The report covers garden hoses and climate change.";

	private static JSONArray run(String doc, int maxKeyLength, int topN, boolean cleanText, KEModels model)
			throws Exception {
		return KeywordExtraction.getKeywords(doc, maxKeyLength, topN, cleanText, false, model);
	}

	// the "keyword" of each entry of a ranked result
	private static List<String> keywords(JSONArray entries) {
		List<String> keywords = new ArrayList<>();
		for (int i = 0; i < entries.length(); i++) keywords.add(entries.getJSONObject(i).getString("keyword"));
		return keywords;
	}

	private static List<String> ranked(String doc, int maxKeyLength, int topN, KEModels model) throws Exception {
		return keywords(run(doc, maxKeyLength, topN, false, model).getJSONObject(0).getJSONArray("keywords"));
	}

	@Test
	void validKeywordsUpToMaxLength() throws Exception {
		// With a maximum key length of 1, two-word phrases such as "Data sets" drop out. Passing a
		// list of sentences gives one array per sentence.
		assertEquals(List.of("Engineers", "report"), run(DOC, 1, 10, false, ONLY_VALID_KEYWORDS).toList());
		assertEquals("[[\"Beans\"],[\"can\"]]", KeywordExtraction.getKeywords(
				List.of("Beans grow.", "She bought a can."), 3, 10, false, false, ONLY_VALID_KEYWORDS).toString());
	}

	@Test
	void keepsOnlyEnglishSentencesWithCleanText() throws Exception {
		String doc = "The football team won the match. Der Hund läuft schnell über die große Wiese im Park.";
		// cleanText removes the German sentence, so "große Wiese" and "Park" appear only when the
		// flag is false.
		assertEquals(List.of("football team", "match"), run(doc, 3, 10, true, ONLY_VALID_KEYWORDS).toList());
		assertEquals(List.of("football team", "match", "große Wiese", "Park"),
				run(doc, 3, 10, false, ONLY_VALID_KEYWORDS).toList());
	}

	@Test
	void rankedKeywordsPreferWikiTitles() throws Exception {
		// without the wiki title "climate_change", "garden hoses" would come before it
		assertEquals(List.of("Data sets", "climate change", "garden hoses", "Engineers", "report"),
				ranked(DOC, 3, 10, RANKED_KEYWORDS));
		assertEquals(2, run(DOC, 3, 10, false, RANKED_KEYWORDS).getJSONObject(0).getJSONArray("keywords")
				.getJSONObject(0).getInt("score"));
		// A topN of 2 cuts the ranked list after its first two entries.
		assertEquals(List.of("Data sets", "climate change"), ranked(DOC, 3, 2, RANKED_KEYWORDS));
		assertEquals(List.of("Engineers", "report"), ranked(DOC, 1, 10, RANKED_KEYWORDS));
		// a keyword that is a stopword or starts with a digit is skipped
		assertEquals(List.of("beans"), ranked("She bought a can of beans and 3D printers.", 3, 10, RANKED_KEYWORDS));

		// a missing wiki title file fails every ranking call, not only the first
		Field titles = KeywordExtraction.class.getDeclaredField("wikiTitlesScore");
		// The cache is cleared by reflection so that the next call has to read the file. The
		// finally block puts the file back even if an assertion fails, so later tests still find
		// it.
		titles.setAccessible(true);
		titles.set(null, null);
		Path file = Path.of(NLPFiles.WIKI_TITLE_PATH), moved = Path.of(NLPFiles.WIKI_TITLE_PATH + ".moved");
		Files.move(file, moved);
		try {
			assertThrows(MLException.class, () -> ranked(DOC, 3, 10, RANKED_KEYWORDS));
			assertThrows(MLException.class, () -> ranked(DOC, 3, 10, RANKED_KEYWORDS));
		} finally {
			Files.move(moved, file);
		}
		// Once the file is back, the cleared cache loads again and ranking works as before.
		assertEquals(List.of("Data sets", "climate change"), ranked(DOC, 3, 2, RANKED_KEYWORDS));
	}

	@Test
	void rankedKeywordsWithIndexAndFrequency() throws Exception {
		JSONObject index = run(DOC, 3, 10, false, RANKED_KEYWORDS_WITH_INDEX).getJSONObject(0);
		// The index result is keyed by index word, which is the phrase's lemmas lowercased, with
		// one entry for each distinct phrase; this document has five.
		assertEquals(5, index.length());
		assertEquals(List.of("Data sets", "data sets"), index.getJSONObject("data set").getJSONArray("keywords").toList());
		assertEquals(2, index.getJSONObject("data set").getInt("frequency"));
		// With a key length of 1 and topN of 1, only the index word "engineer" is left.
		assertEquals(List.of("engineer"), List.copyOf(run(DOC, 1, 1, false, RANKED_KEYWORDS_WITH_INDEX).getJSONObject(0).keySet()));

		JSONArray byFreq = run(DOC, 3, 2, false, RANKED_KEYWORDS_WITH_FREQ);
		// Sorted by frequency, "Data sets" leads because it occurs twice; its wordForms list both
		// spellings.
		assertEquals(List.of("Data sets", "Engineers"), keywords(byFreq));
		assertEquals(List.of("Data sets", "data sets"), byFreq.getJSONObject(0).getJSONArray("wordForms").toList());
	}

	@Test
	void titleKeywordSharesAFrequentStem() throws Exception {
		assertEquals(List.of("Data sets"), ranked(DOC, 3, 10, RANKED_KEYWORDS_FOR_TITLE_GENERATION));
		// With a key length of 1, no keyword is returned for title generation, so the list is
		// empty.
		assertEquals(List.of(), ranked(DOC, 1, 10, RANKED_KEYWORDS_FOR_TITLE_GENERATION));
	}

	@Test
	void categoriesFromWordVectors() throws Exception {
		assertEquals("sport", run("Our football team won the match against their rival team.", 3, 10, false,
				RANKED_KEYWORDS_WITH_CATEGORY).getJSONObject(0).getJSONArray("categories").get(0));
		JSONArray categories = run("Software engineers write code for computers.", 3, 10, false,
				RANKED_KEYWORDS_WITH_CATEGORY).getJSONObject(0).getJSONArray("categories");
		// The categories are capped at three, and the best one comes first.
		assertEquals(3, categories.length());
		assertEquals("technology", categories.get(0));
		assertEquals(0, run("She bought a can of beans.", 3, 10, false, RANKED_KEYWORDS_WITH_CATEGORY)
				.getJSONObject(0).getJSONArray("categories").length());
	}
}
