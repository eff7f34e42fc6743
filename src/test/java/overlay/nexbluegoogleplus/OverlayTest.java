/*
 * Robolectric tests, run at SDK 33 with Conscrypt off, that check the overlay package targets its
 * app and that each generated colour and drawable id resolves back to the same named resource.
 * Colour values are checked against those parsed from the source colors.xml file.
 */
package overlay.nexbluegoogleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OverlayTest {

    private static final String PACKAGE = "overlay.nexbluegoogleplus";

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void overlaysGooglePlus() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(PACKAGE, 0);
        // The target is read reflectively by field name, and must equal the app package string
        // exactly.
        assertEquals("com.google.android.apps.plus", PackageInfo.class.getField("overlayTarget").get(info));
    }

    @Test
    public void servesEveryColourUnderItsId() throws Exception {
        Map<String, Integer> values = new HashMap<>();
        NodeList colours = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/colors.xml")).getElementsByTagName("color");
        for (int i = 0; i < colours.getLength(); i++) {
            Element colour = (Element) colours.item(i);
            // Drops the leading character and parses the rest as hex, e.g. "#FF112233" gives
            // 0xFF112233, which the int cast turns negative to match the ARGB int that getColor
            // returns; entries with a repeated name overwrite each other.
            values.put(colour.getAttribute("name"), (int) Long.parseLong(colour.getTextContent().substring(1), 16));
        }
        Field[] fields = R.color.class.getFields();
        // Equal counts, together with every field name being found in the map below, mean the
        // generated fields and the XML names match one to one.
        assertEquals(fields.length, values.size());
        for (Field field : fields) {
            int id = field.getInt(null);
            assertEquals(field.getName(), id, resources.getIdentifier(field.getName(), "color", PACKAGE));
            assertEquals(field.getName(), resources.getResourceEntryName(id));
            // A field with no parsed entry makes values.get return null, and unboxing it throws
            // NullPointerException.
            assertEquals(field.getName(), (int) values.get(field.getName()), resources.getColor(id));
        }
    }

    @Test
    public void servesEveryIconUnderItsId() throws Exception {
        for (Field field : R.drawable.class.getFields()) {
            int id = field.getInt(null);
            assertEquals(field.getName(), id, resources.getIdentifier(field.getName(), "drawable", PACKAGE));
            // Only checks that the drawable loads, not what it draws.
            assertNotNull(field.getName(), resources.getDrawable(id));
        }
    }
}
