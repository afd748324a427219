/*
 * Starts jimm.Jimm in the host after clearing its statics, stopping the profile and deleting the
 * options store. The tests check start-up, how a stored option starts the profile, which screen
 * each resume shows, what destroy does to the profile and the options, and the timer, display and
 * platform helpers. The After method destroys the app if a test left it running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Timer;

import javax.microedition.rms.RecordStore;

import jimm.Jimm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class JimmTest {

    Jimm jimm;

    @Before
    public void start() throws Exception {
        // Jimm keeps its state in statics that survive between tests in one JVM, so they are reset
        // before each start.
        Jimm.staticSuperCleaningRoutine();
        Profile.stop();
        // Record stores outlive the MIDlet in the host, so each test begins without options
        try {
            RecordStore.deleteRecordStore(Settings.STORE);
        } catch (Exception e) {
        }
        Host.start("jimm.Jimm");
        jimm = (Jimm) Host.midlet();
    }

    @After
    public void end() throws Exception {
        if (Host.midlet() instanceof Jimm) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
    }

    @Test
    public void startShowsSplashThenMainScreen() throws Exception {
        assertTrue(Host.current() instanceof MainScreen);
        // Numbered strings come back as their id and keyed strings as their key, so 71 and status0
        // show which entries the splash used.
        assertEquals("71", jimm.splash.title);
        assertEquals("status0", SplashScreen.status);
        // Start-up has run to progress 100, so the splash is no longer active.
        assertFalse(SplashScreen.isActive());
    }

    @Test
    public void storedOption138StartsTheProfile() throws Exception {
        RecordStore options = RecordStore.openRecordStore(Settings.STORE, true);
        // Option 138 set on: the id bytes come high byte first, then flag 1.
        options.addRecord(new byte[] {0, 0, 0, (byte) 138, 1}, 0, 5);
        options.closeRecordStore();
        // Statics are cleared again so that startApp acts as a fresh start over the record just
        // written.
        Jimm.staticSuperCleaningRoutine();
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(Profile.isRunning());
        assertTrue(Host.current() instanceof Menu);
        // With the profile running at status 1, the menu label reads status1.
        assertEquals("status1", Menu.instance.status.getText());
    }

    @Test
    public void resumeShowsTheScreenForTheState() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp();
        access.startApp();
        assertTrue(Host.current() instanceof MainScreen);
        // Progress below 100 makes the splash active again, so a resume shows it; after load and
        // Profile.start, a resume shows the menu.
        SplashScreen.setProgress(50);
        access.startApp();
        assertTrue(Host.current() instanceof SplashScreen);
        Loader.load();
        Profile.start();
        access.pauseApp();
        access.startApp();
        assertTrue(Host.current() instanceof Menu);
    }

    @Test
    public void destroyStopsSavesAndEnds() throws Exception {
        // Option 7 is put straight into the table and has to survive destroy, which saves it.
        Settings.options.put(new Integer(7), Boolean.TRUE);
        Profile.start();
        MIDletBridge.getMIDletAccess().destroyApp(true);
        assertFalse(Profile.isRunning());
        assertFalse(Host.midlet() instanceof Jimm);
        // The table is emptied first, so the value can only come from the store that a new
        // Settings reads.
        Settings.options.clear();
        new Settings();
        assertTrue(Settings.getBoolean(7));
    }

    @Test
    public void timerDisplayAndPlatformCalls() throws Exception {
        Timer timer = jimm.timer;
        jimm.restartTimer();
        assertNotSame(timer, jimm.timer);
        // The host keeps its screen when asked to show none
        Jimm.refreshDisplay(true);
        Jimm.refreshDisplay(false);
        assertTrue(Host.current() instanceof MainScreen);
        // Running the static set-up again with this platform property makes the platform check
        // true; cleaning the statics after destroy clears both the check and the instance.
        System.setProperty("microedition.platform", "SonyEricssonK750");
        Jimm.staticClinitSuperClone();
        assertTrue(Jimm.isEricsson());
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Jimm.staticSuperCleaningRoutine();
        assertFalse(Jimm.isEricsson());
        assertNull(Jimm.instance);
    }
}
