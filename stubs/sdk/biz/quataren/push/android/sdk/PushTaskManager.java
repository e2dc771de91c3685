/*
 * Stand-in for the push SDK's task manager (see QuataRenPush): keeps the multi-value user
 * property groups (such as 101) and owns the main-thread handler that hands the sender's results
 * to the app's listener (4 = status changed, 5 = change failed; obj is the status 0/1).
 */
package biz.quataren.push.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class PushTaskManager {
    private static PushTaskManager instance;

    static final Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            QuataRenPushListener listener = QuataRenPush.sharedInstance().getListener();
            if (listener == null) {
                return;
            }
            boolean enabled = ((Integer) msg.obj).intValue() != 0;
            if (msg.what == 4) {
                listener.onPushStatusChanged(enabled);
            } else if (msg.what == 5) {
                listener.onPushStatusChangeFailed(enabled);
            }
        }
    };

    private Context context;

    static synchronized PushTaskManager getInstance() {
        if (instance == null) {
            instance = new PushTaskManager();
        }
        return instance;
    }

    void attach(Context context) {
        this.context = context;
    }

    List<String> getPropertyValues(int group) {
        return context == null ? new ArrayList<String>() : loadPropertyValues(context, group);
    }

    List<String> loadPropertyValues(Context context, int group) {
        String joined = context.getSharedPreferences(PushStore.PREFS, Context.MODE_PRIVATE)
                .getString("list_" + group, "");
        if (TextUtils.isEmpty(joined)) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(TextUtils.split(joined, "\n")));
    }
}
