/*
 * Form titled from Resources that shows the profile's status once, when it is built; show displays
 * the latest one built.
 */
package unnamed;

import javax.microedition.lcdui.Form;

import jimm.Jimm;

/**
 * Jimm's main screen, showing the profile's status.
 */
public class MainScreen extends Form {

	static MainScreen instance;

	public MainScreen() {
		super(Resources.getString("main"));
		append(Loader.convertStatus(Profile.getStatus()));
		instance = this;
	}

	public static void show() {
		Jimm.display.setCurrent(instance);
	}
}
