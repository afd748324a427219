/*
 * Starts the application once: the first startApp records the instance, reads the version, shows a
 * splash screen and builds the subsystems in a fixed order, raising splash progress by 10 after
 * each step. Later startApp calls and refreshDisplay only pick a screen again through resume. The
 * instance, display and version are static and shared; staticClinitSuperClone redoes the static
 * setup that staticSuperCleaningRoutine clears.
 */
package jimm;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

import unnamed.Bootstrap;
import unnamed.Config;
import unnamed.Initializer;
import unnamed.Loader;
import unnamed.MainScreen;
import unnamed.Menu;
import unnamed.Profile;
import unnamed.Resources;
import unnamed.Settings;
import unnamed.Setup;
import unnamed.SplashScreen;
import unnamed.StartupLoader;
import unnamed.StateSaver;
import unnamed.Strings;

public class Jimm extends FakeMIDlet {
	static {
		MultiME.classLoaded("jimm.Jimm");
		// Sony Ericsson devices are detected from the platform name
		String platform;
		if ((platform = System.getProperty("microedition.platform")) != null) {
			Jimm.ericssonPlatform = platform.toLowerCase().indexOf("ericsson") != -1;
		}
	}

	public static String version;

	/**
	 * Non-null after the first startApp, which sends every later startApp to resume instead of a
	 * second initialization.
	 */
	public static Jimm instance;

	public static FakeDisplay display;

	public Profile profile;

	public Timer timer;

	public SplashScreen splash;

	public void startApp() throws MIDletStateChangeException {
		Bootstrap.init(this);
		if (Jimm.instance != null) {
			resume();
			return;
		}
		Jimm.instance = this;

		{
			version = getAppProperty("Jimm-Version");
			if (version == null) {
				version = "0.5.1";
			}
		}

		new Settings();

		{
			splash = new SplashScreen(Resources.getString("71"));
			// Warn on devices with little memory before continuing
			if (Runtime.getRuntime().totalMemory() < 256 * 1000) {
				// The alert has no timeout and names splash as the screen that follows it, and the
				// three-second sleep holds startApp before any subsystem is built.
				Alert alert = new Alert(Resources.getString("Z2"), Strings.get(170, 0), null, AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
				{
					FakeDisplay.getDisplay(this).setCurrent(alert, splash);
				}
				try {
					Thread.sleep(3000);
				}
				catch (InterruptedException ie) {
				}
			}
			else {
				FakeDisplay.getDisplay(this).setCurrent(splash);
			}
			Jimm.display = FakeDisplay.getDisplay(this);
		}
		SplashScreen.setProgress(10);
		profile = new Profile();
		SplashScreen.setStatus(Loader.convertStatus(Profile.getStatus()));
		SplashScreen.setProgress(20);
		new Config();
		SplashScreen.setProgress(30);
		new MainScreen();
		SplashScreen.setProgress(40);
		new StateSaver();
		SplashScreen.setProgress(50);
		new Menu();
		Menu.update();
		SplashScreen.setProgress(60);
		new StartupLoader();
		SplashScreen.setProgress(70);

		timer = new Timer();

		SplashScreen.setProgress(80);
		new Setup();
		SplashScreen.setProgress(90);
		new Initializer();

		{
			new Loader();
			Loader.load();
		}
		// Boolean setting 138 chooses the first screen: when set, the menu is refreshed and the
		// profile started; otherwise the main screen is shown.
		if (Settings.getBoolean(138)) {
			Menu.update();
			Profile.start();
		}
		else {
			MainScreen.show();
		}
	}

	public void pauseApp() {
	}

	/**
	 * Save errors are swallowed so the display is still cleared and notifyDestroyed still reached.
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		Profile.stop();

		try {
			StateSaver.save();
		}
		catch (Exception e) {
		}
		Jimm.display.setCurrent(null);
		notifyDestroyed();
	}

	/**
	 * A cancelled Timer accepts no new tasks, so a fresh one replaces it; tasks on the old timer
	 * are dropped.
	 */
	public final void restartTimer() {
		{
			timer.cancel();
			timer = new Timer();
		}
	}

	/**
	 * Screen choice in priority order: an active splash, then the menu while the profile runs,
	 * else the main screen.
	 */
	public static void resume() {
		if (SplashScreen.isActive()) {
			SplashScreen.show();
		}
		else if (Profile.isRunning()) {
			Menu.show();
		}
		else {
			MainScreen.show();
		}
	}

	/**
	 * With needNull the display is cleared; otherwise a screen is reshown only when none is
	 * current or the current one is not visible.
	 */
	public static void refreshDisplay(boolean needNull) {
		if (needNull) {
			Jimm.display.setCurrent(null);
		}
		else {
			Displayable cur = Jimm.display.getCurrent();
			if (cur == null || !cur.isShown()) {
				resume();
			}
		}
	}

	private static boolean ericssonPlatform;

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("jimm.Jimm");

		String platform;
		if ((platform = System.getProperty("microedition.platform")) != null) {
			Jimm.ericssonPlatform = platform.toLowerCase().indexOf("ericsson") != -1;
		}
	}

	public static boolean isEricsson() {
		return ericssonPlatform;
	}

	public static void staticSuperCleaningRoutine() {
		Jimm.version = null;
		Jimm.instance = null;
		Jimm.display = null;
		Jimm.ericssonPlatform = false;
	}
}
