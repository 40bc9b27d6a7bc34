/*
 * Tests Keyword's extraction helpers on short English texts. They cover noun phrases from plain
 * text and from HTML, with and without stopword removal; lists of nouns and lemmas; tokens chosen
 * by POS tag set names; the two most frequent stems; and the count of HTML elements. The helper
 * phrases maps the result of getKeywords to each phrase's surface text.
 */
package com.norvatia.ml.nlp.keywordextraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class KeywordTest {

	private static List<String> phrases(String doc, boolean removeStopwords) throws Exception {
		return Keyword.getKeywords(doc, removeStopwords).stream().map(Keyword::getKeyword).collect(Collectors.toList());
	}

	@Test
	void nounPhrasesFromTextAndHtml() throws Exception {
		// The phrases come back in text order and in their surface form; for example "hoses" is
		// not lemmatised.
		assertEquals(List.of("report", "garden hoses", "climate change", "U.S", "year"),
				phrases("The report covers garden hoses and climate change. He moved to the U.S. last year.", false));
		assertEquals(List.of("report", "garden hoses"),
				phrases("<html><body><p>The report covers <b>garden hoses</b>.</p></body></html>", false));
		assertEquals(List.of("can", "beans"), phrases("She bought a can of beans.", false));
		// With removeStopwords true, "can" is dropped as a stopword and only "beans" is left.
		assertEquals(List.of("beans"), phrases("She bought a can of beans.", true));
	}

	@Test
	void allNounsAndNounLemmas() throws Exception {
		assertEquals(List.of("garden", "hoses", "climate", "change"),
				Keyword.getAllKeywords("<p>Garden hoses and climate change.</p>").subList(0, 4)
						.stream().map(String::toLowerCase).collect(Collectors.toList()));
		assertEquals(List.of("can", "beans"), Keyword.extractAllNounPhrases("She bought a can of beans."));
		assertEquals(List.of("data", "set", "help", "engineer"), Keyword.extractKeywords("Data sets help software engineers."));
	}

	@Test
	void tokensForNamedTagSets() throws Exception {
		String text = "The old dog chased balls.";
		assertEquals(List.of("chased"), Keyword.extractPhrasesForPOS(text, List.of("verb")));
		// Tag set names match regardless of case, and "det" adds no token; the tokens keep their
		// text order.
		assertEquals(List.of("old", "dog", "chased", "balls"), Keyword.extractPhrasesForPOS(text, List.of("VERB", "noun", "adj", "det")));
		// A null list and an empty list both fall back to nouns only.
		assertEquals(List.of("dog", "balls"), Keyword.extractPhrasesForPOS(text, null));
		assertEquals(List.of("dog", "balls"), Keyword.extractPhrasesForPOS(text, List.of()));
	}

	@Test
	void twoMostFrequentStems() throws Exception {
		assertEquals(List.of("data", "model"), Keyword.getFrequentWords("Data, data and more data. Models use data models."));
	}

	@Test
	void countsOnlyRealHtmlTags() {
		assertEquals(0, Keyword.countHtmlElements("plain text"));
		assertEquals(2, Keyword.countHtmlElements("<p>Hi <b>there</b></p>"));
		// An email address in angle brackets does not count as an HTML element.
		assertEquals(0, Keyword.countHtmlElements("Write to <ann@example.com> today"));
	}
}
