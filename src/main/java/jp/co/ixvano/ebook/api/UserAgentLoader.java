/*
 * A background thread that prepares a Looper, creates a WebView, stores its default user agent in
 * RequestHelper.userAgent, and then keeps looping.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

final class UserAgentLoader extends Thread{
    final Context context;
    UserAgentLoader(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        // WebView生成用にLooperを準備
        Looper.prepare();
        // User-Agent取得
        RequestHelper.userAgent = new WebView(context).getSettings().getUserAgentString();
        // メッセージループ開始
        Looper.loop();
    }
}
