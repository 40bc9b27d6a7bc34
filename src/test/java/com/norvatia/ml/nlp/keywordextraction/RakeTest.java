/*
 * Checks the word scores, phrase frequency and phrase length from Rake.doRake, on three sentences
 * whose phrases come from Keyword.getKeywords.
 */
package com.norvatia.ml.nlp.keywordextraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RakeTest {

	@Test
	void scoresWordsByDegreeOverFrequency() throws Exception {
		// phrases: "data sets", "data", "data sets"; data: degree 5, frequency 3; set: degree 4, frequency 2
		Map<String, KeywordData> rake = Rake.doRake(Keyword.getKeywords("Data sets are large. Engineers need data. "
				+ "Engineers use data sets.", false));
		// Keys follow the order in which each index word first occurs.
		assertEquals(List.of("data set", "engineer", "data"), List.copyOf(rake.keySet()));
		// "data set" scores 5/3 for data plus 4/2 for set, and "data" alone scores 5/3.
		assertEquals(5.0 / 3 + 2, rake.get("data set").getRakeWordScore(), 1e-9);
		assertEquals(5.0 / 3, rake.get("data").getRakeWordScore(), 1e-9);
		assertEquals(2, rake.get("data set").getFrequency());
		assertEquals(2, rake.get("data set").getKeywordLength());
	}
}
