/*
 * Tokenizes one text, tags each token with a Universal POS tag and can also lemmatize it, keeping
 * the loaded models in a process-wide cache. Create an instance with setText, call doLemmatization
 * if needed, then call process; only then read the getters. The getters return null before
 * process, and getLemmas stays null without doLemmatization. Models are keyed by resource name in
 * a static map that only the synchronized loadModel touches.
 */
package com.norvatia.ml.nlp.textprocessor;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import opennlp.tools.lemmatizer.LemmatizerME;
import opennlp.tools.lemmatizer.LemmatizerModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagFormat;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;

/**
 * Tokens, Universal POS tags and, when asked, lemmas of one text, from the English UD models on
 * the classpath. Usage: TextProcessor.setText(text).doLemmatization().process().
 */
public class TextProcessor {

	/**
	 * Wraps a model constructor that reads from a stream, such as TokenizerModel::new, so
	 * loadModel can build and cache any model type.
	 */
	interface ModelLoader<T> {
		T load(InputStream in) throws IOException;
	}

	// models are loaded once and shared; the ME classes are not thread safe, so each call makes its own
	private static final Map<String, Object> MODELS = new HashMap<>();

	private final String text;
	private boolean lemmatize;
	private String[] tokens;
	private String[] posTags;
	private String[] lemmas;

	private TextProcessor(String text) {
		this.text = text;
	}

	public static TextProcessor setText(String text) {
		return new TextProcessor(text);
	}

	public TextProcessor doLemmatization() {
		lemmatize = true;
		return this;
	}

	public TextProcessor process() throws MLException {
		TokenizerModel tokenizerModel = loadModel("opennlp-en-ud-ewt-tokens-1.3-2.5.4.bin", TokenizerModel::new);
		POSModel posModel = loadModel("opennlp-en-ud-ewt-pos-1.3-2.5.4.bin", POSModel::new);
		// The tagger and lemmatizer work on this same token array, so posTags and lemmas line up
		// with tokens index by index.
		tokens = new TokenizerME(tokenizerModel).tokenize(text);
		posTags = new POSTaggerME(posModel, POSTagFormat.UD).tag(tokens);
		if (lemmatize) {
			LemmatizerModel lemmatizerModel = loadModel("opennlp-en-ud-ewt-lemmas-1.3-2.5.4.bin", LemmatizerModel::new);
			lemmas = new LemmatizerME(lemmatizerModel).lemmatize(tokens, posTags);
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	static synchronized <T> T loadModel(String resource, ModelLoader<T> loader) throws MLException {
		Object model = MODELS.get(resource);
		if (model == null) {
			try (InputStream in = TextProcessor.class.getResourceAsStream("/" + resource)) {
				if (in == null) throw new IOException(resource + " is not on the classpath");
				model = loader.load(in);
			} catch (IOException e) {
				throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Could not load model " + resource, e);
			}
			// The model is cached only after it loads; a failed load throws before this point, so
			// a later call retries the resource.
			MODELS.put(resource, model);
		}
		// The cast is unchecked, so each resource name must always be requested with the same
		// model type, or the caller gets a ClassCastException.
		return (T) model;
	}

	public String[] getTokens() {
		return tokens;
	}

	public String[] getPOSTags() {
		return posTags;
	}

	public String[] getLemmas() {
		return lemmas;
	}
}
