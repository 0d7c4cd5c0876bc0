package free.unblock.vpnpro.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class ProfileEditTextPreference extends EditTextPreference {
    private Context context;
    private CharSequence defaultSummary = getSummary();

    public ProfileEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs,
                android.R.attr.editTextPreferenceStyle);
        defaultSummary = getSummary();
    }

    public ProfileEditTextPreference(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (summary.toString().isEmpty()) summary =  defaultSummary;
        super.setSummary(summary);

        context.sendBroadcast(new Intent("io.github.xSocks.ACTION_UPDATE_PREFS_FlashVPN"));
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(text);
    }
}
