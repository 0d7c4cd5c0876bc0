package free.unblock.vpnpro.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class PasswordEditTextPreference extends EditTextPreference {
    private CharSequence defaultSummary = getSummary();

    public PasswordEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs,
                android.R.attr.editTextPreferenceStyle);
        defaultSummary = getSummary();
    }

    public PasswordEditTextPreference(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSummary(CharSequence summary) {
        CharSequence showStr = null;
        if (summary.toString().isEmpty()) {
            showStr = defaultSummary;
        } else {
            StringBuilder returnStr = new StringBuilder();
            int length = summary.toString().length();
            for (int i = 0; i < length; i++)
                returnStr.append("*");
            showStr = returnStr.toString();
        }
        super.setSummary(showStr);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(text);
    }
}
