package com.norvatia.ml.nlp.keywordextraction;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the document holds of one index word: its phrase forms, how often it occurs and its RAKE
 * score.
 */
public class KeywordData {

	private final String keyword;
	private final int keywordLength;
	private final Set<String> keywords = new LinkedHashSet<>();
	private int frequency;
	private double rakeWordScore;

	KeywordData(Keyword first) {
		keyword = first.getKeyword();
		keywordLength = first.getKeyLength();
	}

	void addOccurrence(Keyword keyword) {
		keywords.add(keyword.getKeyword());
		frequency++;
	}

	void setRakeWordScore(double rakeWordScore) {
		this.rakeWordScore = rakeWordScore;
	}

	public String getKeyword() {
		return keyword;
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getKeywordLength() {
		return keywordLength;
	}

	public double getRakeWordScore() {
		return rakeWordScore;
	}
}
