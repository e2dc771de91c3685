package jp.co.ixvano.ebook.setup;

import android.app.Activity;

import jp.co.ixvano.ebook.push.PushSettings;

/**
 * Start-up work of the launcher once the terms are accepted: registers push receiving (the push
 * SDK and its network receiver need the launcher activity).
 */
public final class StartupHelper {

    private StartupHelper() {
    }

    public static void prepare(Activity activity) {
        PushSettings.unregister(activity);
        PushSettings.register(activity);
    }
}
