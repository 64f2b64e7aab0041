/*
 * Checks that an IconButton built from XML attributes turns its iconName into that glyph drawn in
 * the icon font. An unknown name is left blank and does not get the icon typeface.
 */
package jp.cydetro.view;

import android.content.Context;
import android.view.ContextThemeWrapper;

import jp.cydetro.R;
import jp.melrovio.commons.utility.FontUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class IconButtonTest {

    /**
     * Themed with the app's style, so the button's attributes resolve as they do in the app.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private IconButton inflate(String iconName) {
        // Builds the attribute set an XML layout would supply, carrying only iconName.
        return new IconButton(context, Robolectric.buildAttributeSet().addAttribute(R.attr.iconName, iconName).build());
    }

    @Test
    public void iconNameInXmlShowsItsGlyphInTheIconFont() {
        IconButton camera = inflate("fa_camera");
        assertEquals("\uf030", camera.getText().toString());
        // Robolectric's typeface shadow exposes the family the typeface was loaded from, here the
        // bundled icon font file.
        ShadowLegacyTypeface font = Shadow.extract(camera.getTypeface());
        assertEquals("fontawesome-webfont.ttf", font.getFontDescription().getFamilyName());

        IconButton unknown = inflate("fa_no_such_icon");
        assertEquals("", unknown.getText().toString());
        // The unknown name leaves the text empty and does not get the shared icon typeface.
        assertNotSame(FontUtil.mIconTypeface, unknown.getTypeface());
    }
}
