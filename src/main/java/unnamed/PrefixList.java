package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The words found for a prefix, shown as soon as it is made; a chosen word opens its translation
 * and Back returns to the screen it came from.
 */
public class PrefixList extends List implements CommandListener {

	Dictionary dictionary;

	Displayable back;

	Vector translations;

	public PrefixList(Dictionary dictionary, Displayable back, Vector translations) {
		super(((Translation) translations.firstElement()).word, List.IMPLICIT);
		this.dictionary = dictionary;
		this.back = back;
		this.translations = translations;
		for (int i = 0; i < translations.size(); i++) {
			append(((Translation) translations.elementAt(i)).word, null);
		}
		addCommand(Dictionary.BACK_CMD);
		setCommandListener(this);
		FakeDisplay.getDisplay(dictionary).setCurrent(this);
	}

	public void commandAction(Command c, Displayable s) {
		if (MultiME.previewCommandAction(this, c, s)) {
			return;
		}
		if (c == Dictionary.BACK_CMD) {
			FakeDisplay.getDisplay(dictionary).setCurrent(back);
		}
		else {
			new TranslationBox(dictionary, this, (Translation) translations.elementAt(getSelectedIndex()));
		}
	}
}
