/*
 * Builds a read-only text screen titled with the word and fills it from the dictionary's
 * getTranslation. It makes itself current on construction, so callers only need to create it. Any
 * command that MultiME.previewCommandAction does not consume returns to back, whichever command it
 * is; Back is the only command it adds.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Shows a word's translation as soon as it is made; Back returns to the screen it came from.
 */
public class TranslationBox extends TextBox implements CommandListener {

	Dictionary dictionary;

	Displayable back;

	public TranslationBox(Dictionary dictionary, Displayable back, Translation t) {
		super(t.word, "", Dictionary.MAX_FILE_SIZE, TextField.ANY | TextField.UNEDITABLE);
		this.dictionary = dictionary;
		this.back = back;
		setString(dictionary.getTranslation(t));
		addCommand(Dictionary.BACK_CMD);
		setCommandListener(this);
		FakeDisplay.getDisplay(dictionary).setCurrent(this);
	}

	public void commandAction(Command c, Displayable s) {
		if (MultiME.previewCommandAction(this, c, s)) {
			return;
		}
		FakeDisplay.getDisplay(dictionary).setCurrent(back);
	}
}
