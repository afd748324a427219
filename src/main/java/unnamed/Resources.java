package unnamed;

/**
 * Jimm's hidden string table. The strings are not shipped, so a lookup gives its key as text.
 */
public class Resources {

	public static String getString(String key) {
		return key;
	}
}
