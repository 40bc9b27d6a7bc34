import com.norvatia.ml.nlp.keywordextraction.KeywordExtraction;
import com.norvatia.ml.nlp.keywordextraction.KeywordExtraction.KEModels;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Prints the keywords of a text or HTML file as JSON.
 * Arguments: a KEModels name, the file's path and an optional cleanText flag (true keeps only
 * English sentences).
 */
public class KeywordExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: KeywordExample <KEModels> <file> [cleanText]");
			System.exit(2);
		}
		String document = Files.readString(Path.of(args[1]));
		boolean cleanText = args.length > 2 && Boolean.parseBoolean(args[2]);
		System.out.println(KeywordExtraction.getKeywords(document, 3, 10, cleanText, true,
				KEModels.valueOf(args[0])).toString(2));
	}
}
