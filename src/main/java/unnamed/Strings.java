package unnamed;

/**
 * Jimm's hidden numbered strings. The strings are not shipped, so a lookup gives its id as text.
 */
public class Strings {

	public static String get(int id, int variant) {
		return String.valueOf(id);
	}
}
