package unnamed;

/**
 * Jimm's connection profile: offline (status 0) until started, online (status 1) while running.
 */
public class Profile {

	private static int status;

	private static boolean running;

	public static int getStatus() {
		return status;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void start() {
		running = true;
		status = 1;
		Menu.update();
		Menu.show();
	}

	public static void stop() {
		running = false;
		status = 0;
	}
}
