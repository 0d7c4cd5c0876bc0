package free.unblock.vpnpro.preferences;

import android.app.Application;
import android.content.Intent;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSummaryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every preference gets Not set as its summary, which is what an empty value must show.
     */
    private final AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.summary, "Not set").build();

    @Test
    public void passwordSummaryIsMaskedAndEmptyShowsDefault() {
        PasswordEditTextPreference pref = new PasswordEditTextPreference(app, attrs);
        pref.setText("s3cret");
        // Six characters become six asterisks, while the stored text stays unmasked.
        assertEquals("******", pref.getSummary().toString());
        assertEquals("s3cret", pref.getText());
        pref.setText("");
        assertEquals("Not set", pref.getSummary().toString());
    }

    @Test
    public void editAndListSummariesShowTheValueOrTheDefault() {
        SummaryEditTextPreference edit = new SummaryEditTextPreference(app, attrs);
        edit.setText("1080");
        assertEquals("1080", edit.getSummary().toString());
        edit.setText("");
        assertEquals("Not set", edit.getSummary().toString());

        SummaryListPreference list = new SummaryListPreference(app, attrs);
        list.setEntries(new CharSequence[]{"AES 256 GCM"});
        list.setEntryValues(new CharSequence[]{"aes-256-gcm"});
        list.setValue("aes-256-gcm");
        assertEquals("AES 256 GCM", list.getSummary().toString());
        // A value with no matching entry is shown as the value itself.
        list.setValue("chacha20");
        assertEquals("chacha20", list.getSummary().toString());
    }

    @Test
    public void profileChangeIsBroadcast() {
        ProfileEditTextPreference pref = new ProfileEditTextPreference(app, attrs);
        pref.setText("");
        assertEquals("Not set", pref.getSummary().toString());
        pref.setText("home");
        assertEquals("home", pref.getSummary().toString());
        int updates = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("io.github.xSocks.ACTION_UPDATE_PREFS_FlashVPN".equals(intent.getAction())) {
                updates++;
            }
        }
        // Both setText calls broadcast, the empty one included.
        assertEquals(2, updates);
    }
}
