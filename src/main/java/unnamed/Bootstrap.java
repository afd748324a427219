package unnamed;

import multime.FakeMIDlet;

/**
 * Keeps the MIDlet that starts Jimm. Runs before Jimm.display is set, so it must not use it.
 */
public class Bootstrap {

	public static FakeMIDlet midlet;

	public static void init(FakeMIDlet m) {
		midlet = m;
	}
}
