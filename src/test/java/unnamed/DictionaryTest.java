package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class DictionaryTest {

    @Test
    public void exactWord() throws Exception {
        Host.start("unnamed.Dictionary");
        System.out.println(Host.current());
        TextBox box = (TextBox) Host.await(TextBox.class);
        box.setString("bank");
        Host.command(Dictionary.TRANSLATE_CMD);
        System.out.println(Host.await(TranslationBox.class));
        System.out.println(((TextBox) Host.current()).getString());
    }
}
