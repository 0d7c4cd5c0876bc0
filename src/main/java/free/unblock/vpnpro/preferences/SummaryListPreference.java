package free.unblock.vpnpro.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SummaryListPreference extends ListPreference {
    public SummaryListPreference(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (summary != null && !summary.toString().isEmpty())
            super.setSummary(summary);
        else
            super.setSummary("");
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        CharSequence summary = getEntry();
        if (summary != null)
            setSummary(summary);
        else
            setSummary(value);
    }
}
