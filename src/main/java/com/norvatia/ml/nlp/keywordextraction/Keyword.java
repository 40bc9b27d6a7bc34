/*
 * Extracts noun-based keywords from plain text or HTML. The document-level entry points strip
 * markup with Jsoup when countHtmlElements reports at least one real element, split the text into
 * sentences, clean each one and run the tokenizer, POS tagger and lemmatizer on every non-blank
 * sentence. extractNounPhrases joins runs of consecutive noun-tagged tokens into Keyword objects,
 * each holding its own slice of tokens, tags and lemmas. The other static helpers return single
 * nouns, lemmas, tokens of chosen POS groups, or the most frequent Porter stems of a document.
 */
package com.norvatia.ml.nlp.keywordextraction;

import com.norvatia.ml.nlp.textprocessor.SentenceDetector;
import com.norvatia.ml.nlp.textprocessor.TextProcessor;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import opennlp.tools.stemmer.PorterStemmer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Keyword {

	private final int keyLength;
	private final boolean isCapitalized;
	private final String[] tokens;
	private final String[] posTags;
	private final String[] lemma;
	private String keyword;


	/**
	 * Copies the inclusive slice start..end of the three parallel arrays, so keyLength is end -
	 * start + 1; start 3 and end 4 give a two-token phrase. Callers must pass start <= end within
	 * bounds and a non-empty first token, because charAt(0) is read; extractNounPhrases only
	 * passes tokens of length 2 or more.
	 */
	private Keyword(String tokens[], String[] posTags, String lemma[], int start, int end) {
		keyword = "";
		keyLength = end - start + 1;
		this.tokens = new String[keyLength];
		this.posTags = new String[keyLength];
		this.lemma = new String[keyLength];

		for (int i = start, index = 0; i <= end; i++) {
			this.tokens[index] = tokens[i];
			this.posTags[index] = posTags[i];
			this.lemma[index] = lemma[i];
			// Each token is prefixed with a space and the leading space is trimmed afterwards, so
			// the phrase is the tokens joined by single spaces.
			this.keyword += " " + this.tokens[index];
			index++;
		}

		this.keyword = keyword.trim();
		// Only one trailing punctuation character is removed: "data sets." becomes "data sets",
		// but "data sets.." keeps one dot.
		if(!keyword.isEmpty() && keyword.matches(".*[\\p{Punct}]$")){
			this.keyword = keyword.substring(0, keyword.length() - 1);
		}

		//If first word is capitalized or it's name of one company or person
		isCapitalized = Character.isUpperCase(this.tokens[0].charAt(0)) || this.posTags[0].equals("PROPN");
	}

	/**
	 * Phrases come back in document order, one Keyword per noun run, and repeated phrases are
	 * kept.
	 */
	public static LinkedList<Keyword> getKeywords(String doc, boolean removeStopwords) throws MLException{
		int htmlCount = countHtmlElements(doc);

		String content = doc;
		// A result of 1 or more means at least one element beyond Jsoup's own skeleton, so only
		// the visible text is tokenized.
		if (htmlCount >= 1) { // Html text
			Document d = Jsoup.parse(doc);
			content = d.text();
		}

		String[] sentences = SentenceDetector.doSentenceSplitting(content);

		LinkedList<Keyword> docKeywords = new LinkedList<>();
		for (String sentence : sentences) {
			sentence = NLPUtils.cleanText(sentence);
			if(sentence.trim().length() == 0) continue;
			LinkedList<Keyword> keywords = extractNounPhrases(sentence, removeStopwords);
			docKeywords.addAll(keywords);
		}
		return docKeywords;
	}

	/**
	 * Uses the same pipeline as getKeywords, but returns each noun token as a separate string,
	 * with no length or stop-word filter.
	 */
	public static LinkedList<String> getAllKeywords(String doc) throws MLException {
		int htmlCount = countHtmlElements(doc);

		String content = doc;
		if (htmlCount >= 1) { // Html text
			Document d = Jsoup.parse(doc);
			content = d.text();
		}

		String[] sentences = SentenceDetector.doSentenceSplitting(content);

		//All nouns in the sentences of this document are stored here.
		LinkedList<String> docKeywords = new LinkedList<>();
		for (String sentence : sentences) {
			sentence = NLPUtils.cleanText(sentence);
			if(sentence.trim().length() == 0) continue;
			LinkedList<String> keywords = extractAllNounPhrases(sentence);
			docKeywords.addAll(keywords);
		}
		return docKeywords;
	}

	// find the two most frequent word stems of the document
	public static List<String> getFrequentWords(String doc) throws MLException {
		// Stems are counted over the whole text, lowercased, cleaned and stripped of punctuation,
		// without splitting it into sentences.
		String sentence = NLPUtils.removePunctuations(NLPUtils.cleanText(doc.toLowerCase()));
		String[] sentenceList = sentence.split("\\s+");

		//contains word stems and their frequency
		Map<String,Integer> frequencyMap = new HashMap<>();
		PorterStemmer stemmer = new PorterStemmer();

		for (String eachWord : sentenceList) {
			String stem = stemmer.stem(eachWord);
			frequencyMap.put(stem,frequencyMap.getOrDefault(stem,0)+1);
		}

		List<Map.Entry<String, Integer> > list =
				new ArrayList<>(frequencyMap.entrySet());

		// Counts are sorted in descending order; stems with equal counts keep HashMap iteration
		// order, so a tie for second place may resolve either way.
		list.sort((e1,e2) -> e2.getValue().compareTo(e1.getValue()));

		//keep only the two most frequent stems
		int limit = 2;
		// Fewer than two stems are returned when the text has fewer distinct stems.
		List<String> sortedList = new ArrayList<>();
		for (Map.Entry<String, Integer> entry : list) {
			if(sortedList.size() == limit) break;
			sortedList.add(entry.getKey());
		}
		return sortedList;
	}

	/**
	 * A token starts or extends a phrase only if its tag is in NLPUtils.NOUNS, it has at least two
	 * characters, and, when removeStopwords is set, it passes KeywordExtraction.isValidKeyword.
	 * For example, tags DET NOUN NOUN NOUN VERB give one Keyword spanning indexes 1 to 3.
	 */
	private static LinkedList<Keyword> extractNounPhrases(String text, boolean removeStopwords) throws MLException {
		//Tokens, POS tags and lemmas of the text.
		TextProcessor textData = TextProcessor.setText(text).doLemmatization().process();

		String[] tokens = textData.getTokens();
		String[] posTags = textData.getPOSTags();
		String[] lemmas = textData.getLemmas();

		LinkedList<Keyword> keywords = new LinkedList<>();
		for (int i = 0; i < tokens.length; i++) {
			if (NLPUtils.NOUNS.contains(posTags[i]) && tokens[i].length() >= 2
					&& (!removeStopwords || (removeStopwords && KeywordExtraction.isValidKeyword(tokens[i])))) {
				int start = i, end = i;
				// consecutive nouns form one phrase
				while (i + 1 < tokens.length && NLPUtils.NOUNS.contains(posTags[i + 1])
						&& tokens[i + 1].length() >= 2
						&& (!removeStopwords || (removeStopwords && KeywordExtraction.isValidKeyword(tokens[i + 1])))) {
					// Advancing the outer index here means the outer loop resumes after the run,
					// so no token belongs to two phrases.
					end = (++i);
				}


				Keyword keyword = new Keyword(tokens, posTags, lemmas, start, end);
				keywords.add(keyword);
			}
		}
		return keywords;
	}

	/**
	 * Keeps nouns of any length, unlike extractNounPhrases and extractKeywords.
	 */
	public static LinkedList<String> extractAllNounPhrases(String text) throws MLException {
		//Tokens and POS tags of the text.
		TextProcessor textData = TextProcessor.setText(text).doLemmatization().process();

		String[] tokens = textData.getTokens();
		String[] posTags = textData.getPOSTags();

		LinkedList<String> keywords = new LinkedList<>();
		for (int i = 0; i < tokens.length; i++) {
			if (NLPUtils.NOUNS.contains(posTags[i])) {
				keywords.add(tokens[i]);
			}
		}
		return keywords;
	}

	/**
	 * The POS groups are chosen per call through checkPOSExist; a null or empty posList selects
	 * nouns.
	 */
	public static LinkedList<String> extractPhrasesForPOS(String text,List<String> posList) throws MLException {
		//Tokens and POS tags of the text.
		TextProcessor textData = TextProcessor.setText(text).doLemmatization().process();

		String[] tokens = textData.getTokens();
		String[] posTags = textData.getPOSTags();

		LinkedList<String> keywords = new LinkedList<>();

		for (int i = 0; i < tokens.length; i++) {
				if (checkPOSExist(posTags[i],posList)) {
					keywords.add(tokens[i]);
				}
		}
		return keywords;
	}

	/**
	 * Returns the lemma of each noun token of two or more characters, not the token itself, one
	 * entry per occurrence.
	 */
	public static List<String> extractKeywords(String text) throws MLException{
		//Tokens, POS tags and lemmas of the text.
		TextProcessor textData = TextProcessor.setText(text).doLemmatization().process();
		String[] tokens = textData.getTokens();
		String[] posTags = textData.getPOSTags();
		String[] lemmas = textData.getLemmas();
		List<String> keywords = new ArrayList<>();

		for (int i = 0; i < tokens.length; i++) {

			if (NLPUtils.NOUNS.contains(posTags[i]) && tokens[i].length() >= 2) {
				keywords.add(lemmas[i]);
			}
		}
		return keywords;
	}

	/**
	 * The first argument is compared against the tag sets, so callers pass a POS tag here. Group
	 * names are matched case-insensitively, unknown names are ignored, and the first group that
	 * contains the tag returns true. An empty list is replaced by a new local list, so the
	 * caller's list is never changed.
	 */
	public static boolean checkPOSExist(String token,List<String> posList){
		// nouns are used when no POS is given
		if(posList == null || posList.size() == 0){
			posList = new ArrayList<>();
			posList.add("NOUN");
		}

		for (String eachPos : posList) {
			switch (eachPos.toUpperCase()) {

				case "VERB" :
					if(NLPUtils.VERBS.contains(token)) return true;
					break;

				case "ADJ" :
					if(NLPUtils.ADJ.contains(token)) return true;
					break;

				case "NOUN" :
					if(NLPUtils.NOUNS.contains(token)) return true;
					break;

				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Its string form is used by countHtmlElements as a full-match regex on element names.
	 */
	public static final Pattern EMAIL_ADDRESS = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	/**
	 * For example, "<b>hi</b>" yields five selected elements and returns 1, so it is treated as
	 * HTML. Plain text yields 0. An address in angle brackets becomes an element named after the
	 * address, which is subtracted, so it also yields 0.
	 */
	public static int countHtmlElements(String content) {
		Document doc = Jsoup.parse(content);
		Elements elements = doc.select("*");

		int count = elements.size();

		// email addresses in angle brackets are parsed as tags; they are not HTML
		for (Element el : elements) {
			if (el.nodeName().matches(EMAIL_ADDRESS.toString())) {
				count--;
			}
		}

		//Jsoup.parse adds four elements even to plain text,
		//therefore they are not counted.
		return count - 4;
	}

	public String[] getTokens() {
		return tokens;
	}

	/**
	 * The space-joined phrase with at most one trailing punctuation character removed.
	 */
	public String getKeyword() {
		return keyword;
	}

	public String[] getLemma() {
		return lemma;
	}

	public String[] getPosTags() {
		return posTags;
	}

	public int getKeyLength() {
		return keyLength;
	}

	/**
	 * True when the first token starts with an uppercase letter or is tagged PROPN.
	 */
	public boolean isCapitalized() {
		return isCapitalized;
	}


}
