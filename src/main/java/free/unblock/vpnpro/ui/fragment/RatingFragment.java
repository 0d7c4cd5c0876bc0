/*
 * Shows a five-star rating screen whose stars all send the user to this app's store listing. The
 * layout is inflated in onCreateView, which then wires the star views to the shared click handler.
 * A click logs which star was tapped and then opens the listing, whichever star it was.
 */
package free.unblock.vpnpro.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.utils.LogHelper;

public class RatingFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    /**
     * Relies on rootView already being inflated, so it runs only from onCreateView. The fragment
     * itself is the listener for all five stars.
     */
    protected void initViews() {
        star1 = (ImageView) rootView.findViewById(R.id.imageViewStar1);
        star2 = (ImageView) rootView.findViewById(R.id.imageViewStar2);
        star3 = (ImageView) rootView.findViewById(R.id.imageViewStar3);
        star4 = (ImageView) rootView.findViewById(R.id.imageViewStar4);
        star5 = (ImageView) rootView.findViewById(R.id.imageViewStar5);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view id outside the five star ids leaves the label empty, but the store page still
        // opens.
        String star = "";
        switch (view.getId()) {
            case R.id.imageViewStar1:
                star = "star1";
                break;
            case R.id.imageViewStar2:
                star = "star2";
                break;
            case R.id.imageViewStar3:
                star = "star3";
                break;
            case R.id.imageViewStar4:
                star = "star4";
                break;
            case R.id.imageViewStar5:
                star = "star5";
                break;
        }
        LogHelper.logLong("star:" + star);
        openMarketPage();
    }

    /**
     * First tries a market URI pinned to the Play Store package; the package name comes from
     * getActivity(), so the fragment has to be attached.
     */
    protected void openMarketPage() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setPackage("com.android.vending");
            startActivity(it);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        rootView = inflater.inflate(R.layout.fragment_rating, null);

        initViews();

        return rootView;

    }


}
