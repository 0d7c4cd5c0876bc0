// Stand-in for Android's support library (android.support.v4.content.LocalBroadcastManager): broadcasts to receivers
// registered in this process, matched by their IntentFilter and delivered on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;
    private static final Set<Context> applications = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        appContext = context;
    }

    // one per application: a newly created application (each Robolectric test has its own) starts with no receivers
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (applications.add(context.getApplicationContext())) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matched.add(receivers.get(i));
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A receiver unregistered after the send but before this runs is still called
                // here; the support library skips it.
                for (BroadcastReceiver receiver : matched) {
                    receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}
