/*
 * Keeps one start-up canvas in static fields so the static setters can update it from anywhere:
 * each setter stores its value and asks the last constructed instance to repaint, and paint reads
 * the same fields. The constructor has to run before setProgress, setStatus or show, since all
 * three go through instance. isActive depends on progress alone, so a caller ends the splash by
 * setting 100.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * Jimm's start-up screen: the title, the status label and a progress bar. Active until the
 * progress reaches 100.
 */
public class SplashScreen extends Canvas {

	static SplashScreen instance;

	static int progress;

	static String status = "";

	String title;

	public SplashScreen(String title) {
		this.title = title;
		progress = 0;
		instance = this;
	}

	public static void setProgress(int p) {
		progress = p;
		instance.repaint();
	}

	public static void setStatus(String s) {
		status = s;
		instance.repaint();
	}

	public static boolean isActive() {
		return progress < 100;
	}

	public static void show() {
		Jimm.display.setCurrent(instance);
	}

	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		g.setColor(0);
		g.drawString(title, w / 2, h / 3, Graphics.HCENTER | Graphics.TOP);
		g.drawString(status, w / 2, h / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawRect(4, h - 20, w - 9, 10);
		// The bar's width is proportional to progress: at width 108 and progress 50, (108 - 8) *
		// 50 / 100 gives 50 pixels. At 100 the bar spans x 4 to w - 4.
		g.fillRect(4, h - 20, (w - 8) * progress / 100, 10);
	}
}
