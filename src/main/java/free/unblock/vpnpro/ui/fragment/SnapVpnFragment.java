/*
 * Builds a VpnConnectFragment with its own layout and empty bodies for every UI hook it overrides,
 * so the base class behaviour runs unchanged. Its factory does not store sectionNumber.
 */
package free.unblock.vpnpro.ui.fragment;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.model.ServerModel;

public class SnapVpnFragment extends VpnConnectFragment {
    public static SnapVpnFragment newInstance(int sectionNumber) {
        return new SnapVpnFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.snapvpn_fragment;
    }

    @Override
    protected void onFreeVipClick() {

    }

    @Override
    protected void updateCoinsState(boolean delayed) {

    }

    @Override
    protected void updateConnectUi() {

    }

    @Override
    protected void showTips() {

    }

    @Override
    protected void showCountdown(int time) {

    }

    @Override
    protected void onCountdownTick(int time) {

    }

    @Override
    protected void showServerInfo(ServerModel serverModel) {

    }
}
