package free.unblock.vpnpro.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class SummaryEditTextPreference extends EditTextPreference {
    private CharSequence defaultSummary = getSummary();

    public SummaryEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs,
                android.R.attr.editTextPreferenceStyle);
        defaultSummary = getSummary();
    }

    public SummaryEditTextPreference(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (summary.toString().isEmpty()) summary =  defaultSummary;
        super.setSummary(summary);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(text);
    }

}
