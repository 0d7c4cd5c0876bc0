/*
 * Hosts an ad in the free-VIP layout: onCreateView inflates it, hands the view to a new AdLoader
 * and starts loading, and onDestroyView destroys that loader before the view is torn down.
 */
package free.unblock.vpnpro.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ad.AdLoader;

public class AdFragment extends Fragment {
    private AdLoader adLoader;
    private View adView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied.
        adView = inflater.inflate(R.layout.layout_free_vip, null);
        loadAd();
        return adView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Builds a fresh AdLoader on every call; adView must already be inflated, so this only works
     * after onCreateView.
     */
    public void loadAd() {
        adLoader = new AdLoader(getActivity(), adView);
        adLoader.load();
    }

    @Override
    public void onDestroyView() {
        if (adLoader != null) {
            adLoader.destroy();
        }
        super.onDestroyView();
    }

}
