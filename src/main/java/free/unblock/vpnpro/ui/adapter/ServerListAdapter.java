package free.unblock.vpnpro.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.NativeAdViewHolder2;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.traffic.TrafficTickListener;
import free.unblock.vpnpro.ui.purchase.ServerLoader;
import free.unblock.vpnpro.utils.ResourceUtils;
import free.unblock.vpnpro.xSocksApplication;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_AD = 1;
    // one ad row after every AD_INTERVAL server rows
    private static final int AD_INTERVAL = 5;

    private Context context;
    private ServerModel selectedServer;
    private boolean showSelection = false;
    private List<ServerModel> servers = new ArrayList<>();
    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    private List<ServerModel> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private TrafficTickListener tickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ServerListAdapter(Context context, ServerModel selectedServer) {
        this.context = context;
        this.selectedServer = selectedServer;
    }

    // the home screen scrolls its list to the selected server itself
    public ServerListAdapter(Context context, ServerModel selectedServer, LinearLayoutManager layoutManager, boolean scrollToSelected) {
        this(context, selectedServer);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setTickListener(TrafficTickListener listener) {
        tickListener = listener;
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    public void setSelectedServer(ServerModel server) {
        selectedServer = server;
    }

    public void setServers(List<ServerModel> servers) {
        this.servers = servers == null ? new ArrayList<ServerModel>() : servers;
        rebuildItems();
    }

    public void setNativeAds(List<UnifiedNativeAd> nativeAds) {
        this.nativeAds = nativeAds;
    }

    // Rows: the servers the user may see (hidden ones only once more servers are unlocked), with the native ads between them.
    public void rebuildItems() {
        boolean showHidden = xSocksApplication.getInstance().isShowMoreServer();
        List<ServerModel> rows = new ArrayList<>();
        int shown = 0;
        int adIndex = 0;
        for (ServerModel server : servers) {
            if (server.isHide() && !showHidden) {
                continue;
            }
            rows.add(server);
            shown++;
            if (shown % AD_INTERVAL == 0 && adIndex < nativeAds.size()) {
                ServerModel adRow = new ServerModel();
                adRow.setViewType(TYPE_AD);
                adRow.setNativeAd(nativeAds.get(adIndex++));
                rows.add(adRow);
            }
        }
        items = rows;
    }

    public ServerModel getServer(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new AdViewHolder(new FrameLayout(context));
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_server, parent, false);
        return new ServerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServerModel item = items.get(position);
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind((UnifiedNativeAd) item.getNativeAd());
        } else {
            ((ServerViewHolder) holder).bind(item, position);
        }
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {
        ImageView flag;
        TextView title;
        TextView vip;
        ImageView signal;
        ImageView tick;

        ServerViewHolder(View itemView) {
            super(itemView);
            flag = (ImageView) itemView.findViewById(R.id.item_server_flag);
            title = (TextView) itemView.findViewById(R.id.item_server_title);
            vip = (TextView) itemView.findViewById(R.id.item_server_vip);
            signal = (ImageView) itemView.findViewById(R.id.item_server_signal);
            tick = (ImageView) itemView.findViewById(R.id.item_server_tick);
        }

        void bind(ServerModel server, final int position) {
            ServerLoader.loadFlag(context, server, flag);
            title.setText(server.getVpnTitle());
            vip.setVisibility(server.isIsVip() ? View.VISIBLE : View.GONE);
            signal.setImageResource(ResourceUtils.getResourceId(context, "server_signal_" + server.getServerSignal()));
            boolean selected = showSelection && xSocksApplication.getInstance().isSameServer(selectedServer, server);
            tick.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            tick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tickListener != null) {
                        tickListener.onTick();
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(View itemView) {
            super(itemView);
            adView = new NativeAdViewHolder2(itemView).getAdView();
        }

        void bind(UnifiedNativeAd nativeAd) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.setNativeAd(nativeAd);
        }
    }
}
