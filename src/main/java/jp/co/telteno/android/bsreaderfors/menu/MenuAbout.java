/*
 * Activity that shows the about text from the MenuModel passed as the MENU_DATA extra, in a
 * scrolling white TextView. It returns RESULT_OK with the launching intent.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.telteno.android.bsreader.menu.MenuModel;

/*!
 バージョン情報構築クラス
 */
public class MenuAbout extends Activity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ScrollView scroller = new ScrollView(this);
        scroller.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_INSET);
        setContentView(scroller);
        // インテントからバージョン情報の構築に必要なデータを取得
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras(); 
        // バージョン情報を構築
        TextView content = new TextView(this);
        // The extras must hold a MenuModel under MENU_DATA; a missing bundle or entry fails here.
        MenuModel model = (MenuModel)bundle.get("MENU_DATA");
        content.setText(model.getAboutContents());
        content.setTextSize(20.0f);
        content.setTextColor(Color.WHITE);
        scroller.addView(content);
        // バージョン情報を表示
        setResult(RESULT_OK, intent);
    }
    
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already run and set RESULT_OK, so a recreated instance closes at once.
        finish();
    }
}
