/*
 * Splits English text into sentences with the OpenNLP sentence model. The model comes from
 * TextProcessor's shared cache, and each call builds its own SentenceDetectorME.
 */
package com.norvatia.ml.nlp.textprocessor;

import com.norvatia.ml.wrapper.exception.MLException;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

public class SentenceDetector {

	public static String[] doSentenceSplitting(String text) throws MLException {
		SentenceModel model = TextProcessor.loadModel("opennlp-en-ud-ewt-sentence-1.3-2.5.4.bin", SentenceModel::new);
		return new SentenceDetectorME(model).sentDetect(text);
	}
}
