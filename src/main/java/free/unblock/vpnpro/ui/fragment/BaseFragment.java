/*
 * Base fragment that keeps the hosting activity and the application singleton in fields, and turns
 * HTML strings into styled text on old and new Android versions.
 */
package free.unblock.vpnpro.ui.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;

import free.unblock.vpnpro.xSocksApplication;

public class BaseFragment extends Fragment {

    /**
     * Both fields stay null until onActivityCreated runs, so subclasses can only rely on them from
     * that callback onward.
     */
    protected Activity activity;
    protected xSocksApplication app;

    protected Spanned toSpanned(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later the flag-taking overload is used; older releases only offer
            // the single-argument form below.
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = xSocksApplication.getInstance();
        activity = getActivity();
    }
}
