package jp.co.telteno.android.bsreaderfors.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.ixvano.ebook.R;

/*!
 ブックサーフィンのバージョン情報構築クラス
 */
public class MenuAbtBooksurfing extends Activity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abt_booksurfing);
        // インテントからバージョン情報の構築に必要なデータを取得
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras(); 
        // ブックサーフィンのバージョン情報を構築
        TextView titleView1 = (TextView)findViewById(R.id.viewer_version_title);
        titleView1.setText(ResourceString.getResString(ResString.APP_VERSION_VIEWER));
        TextView contentsView1 = (TextView)findViewById(R.id.viewer_version);
        // Requires a MenuModel under the MENU_DATA extra.
        MenuModel model = (MenuModel)bundle.get("MENU_DATA");
        contentsView1.setText(model.getVersion());
        TextView titleView2 = (TextView)findViewById(R.id.app_version_title);
        titleView2.setText(ResourceString.getResString(ResString.APP_VERSION_APPLICATION));
        TextView contentsView2 = (TextView)findViewById(R.id.app_version);
        PackageManager   packageManager;
    	PackageInfo      packageInfo;
    	try
    	{
        	packageManager = getPackageManager();
        	// Flags 0 request only basic package info, which includes versionName. If the package
        	// is not found, the field keeps whatever text the layout gives it.
        	packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        	contentsView2.setText(packageInfo.versionName);
    	}
    	catch(PackageManager.NameNotFoundException e)
    	{
    		
    	}
    	contentsView1 = (TextView)findViewById(R.id.viewer_contents1);
        contentsView1.setText(ResourceString.getResString(ResString.APP_VERSION_COPYRIGTH1));
        contentsView1 = (TextView)findViewById(R.id.viewer_contents2);
        contentsView1.setText(ResourceString.getResString(ResString.APP_VERSION_COPYRIGTH2));

        // バージョン情報を表示
        setResult(RESULT_OK, intent);
    }
    
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already run and set RESULT_OK, so a recreated instance closes right after.
        finish();
    }
}
