/*
 * Returns the most likely languages of a text as a JSON object that maps each language code to its
 * probability. One detector is built from all the built-in profiles on the first call and is then
 * shared by every later call. getDetector is synchronized, so concurrent first calls build it only
 * once. If the profiles fail to load, the error is reported as an MLException and the detector
 * stays null, so the next call tries again.
 */
package com.norvatia.ml.algo.jlanguagedetection;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.optimaize.langdetect.text.TextObjectFactory;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Language of a text, by the language-detector package and its built-in profiles.
 */
public class JLanguageDetection {

	private static final TextObjectFactory TEXT_FACTORY = CommonTextObjectFactories.forDetectingShortCleanText();
	private static LanguageDetector detector = null;

	/**
	 * The n most probable languages of the text, ISO 639-1 code to probability.
	 */
	public static JSONObject predictLanguage(String text, int n) throws MLException {
		// Takes the first n entries in the order the detector returns them. Math.min keeps subList
		// in range when fewer languages come back, and an n of 0 gives an empty object.
		List<DetectedLanguage> languages = getDetector().getProbabilities(TEXT_FACTORY.forText(text));

		JSONObject prediction = new JSONObject();
		for (DetectedLanguage language : languages.subList(0, Math.min(n, languages.size()))) {
			// Entries are keyed by the locale's language code, and JSONObject.put lets a later
			// entry with the same code replace an earlier one.
			prediction.put(language.getLocale().getLanguage(), language.getProbability());
		}
		return prediction;
	}

	private static synchronized LanguageDetector getDetector() throws MLException {
		if (detector == null) {
			try {
				detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
						.withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
			} catch (IOException e) {
				throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Could not load language profiles", e);
			}
		}
		return detector;
	}
}
