package unnamed;

/**
 * Ends Jimm's start-up and names the profile's states.
 */
public class Loader {

	public static String convertStatus(int status) {
		return Resources.getString("status" + status);
	}

	public static void load() {
		SplashScreen.setProgress(100);
	}
}
