package com.norvatia.ml.nlp.util;

/**
 * Paths of the data files, relative to the working directory (the project root).
 */
public class NLPFiles {

	public static final String WIKI_TITLE_PATH = "data/wiki_titles.csv";
	public static final String STOPWORDS_PATH = "data/stopwords.txt";
	public static final String WORD2VEC_PATH = "data/word2vec.txt";
	public static final String CATEGORIES_PATH = "data/categories.txt";
}
