package unnamed;

/**
 * A headword of one language with the global indices of its meanings in the other.
 */
public class Translation {

	String word;

	int[] index;

	int lang;

	public Translation(String word, int[] index, int lang) {
		this.word = word;
		this.index = index;
		this.lang = lang;
	}
}
