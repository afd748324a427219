/*
 * Form with one status line that update refreshes from the profile's status; update and show act
 * on the Menu most recently constructed.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import jimm.Jimm;

/**
 * Jimm's menu while the profile runs, showing the profile's status.
 */
public class Menu extends Form {

	static Menu instance;

	StringItem status = new StringItem(null, null);

	public Menu() {
		super(Resources.getString("menu"));
		append(status);
		instance = this;
	}

	public static void update() {
		instance.status.setText(Loader.convertStatus(Profile.getStatus()));
	}

	public static void show() {
		Jimm.display.setCurrent(instance);
	}
}
