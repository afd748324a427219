package multime;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the MIDlet-merging tool's runtime: each app of the suite is its own MIDlet here,
 * started directly by the host.
 */
public abstract class FakeMIDlet extends MIDlet {
}
