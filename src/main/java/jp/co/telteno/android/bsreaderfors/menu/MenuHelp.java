/*
 * Activity that loads a bundled HTML help page from the app's assets into a WebView. The page path
 * is built from the default locale and the mode of the MenuModel passed as MENU_DATA. A restored
 * instance finishes itself.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

import jp.co.telteno.android.bsreader.menu.MenuModel;

/*!
 ヘルプ表示クラス
 */
public class MenuHelp extends Activity
{
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final String HELP_DIR = "file:///android_asset/help/";
	private static final String HELP_BUNKO = "help_bunko.html";
	private static final String HELP_JPEG = "help_koma.html";
	private static final String HELP_RSCRL = "help_rscrl.html";
	private static final String HELP_LANGUAGE_JP = "japanese/";
	private static final String HELP_LANGUAGE_EN = "english/";
	private WebView webview;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // インテントからヘルプの構築に必要なデータを取得
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras(); 
        // Without extras, no content view is set and the activity stays empty.
        if(bundle != null)
        {
            MenuModel model = (MenuModel)bundle.get("MENU_DATA");
            String str = HELP_DIR;
            // Only a default locale exactly equal to ja_JP picks the Japanese pages; other
            // Japanese locales, such as plain ja, fall back to English.
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                str += HELP_LANGUAGE_JP;
            }
            else {
                str += HELP_LANGUAGE_EN;
            }
            // Mode 2 selects help_koma.html, mode 3 help_rscrl.html and any other mode
            // help_bunko.html. For example, ja_JP with mode 3 gives japanese/help_rscrl.html under
            // HELP_DIR.
            if(model.getMode() == 2)
            {
                str += HELP_JPEG;
            }
            else if(model.getMode() == 3)
            {
                str += HELP_RSCRL;
            }
            else
            {
                str += HELP_BUNKO;
            }
            // ヘルプを構築
        	webview = new WebView(this);
            webview.loadUrl(str);
            setContentView(webview,
                    new ViewGroup.LayoutParams(WC, WC));
        }
    }    

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        finish();
    }
}
