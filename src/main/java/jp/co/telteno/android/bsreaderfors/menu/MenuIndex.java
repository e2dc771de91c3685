/*
 * Shows the table of contents from the MenuModel passed as MENU_DATA as a two-line list, bound
 * from each entry's title and summary keys. Tapping a row stores its position in the model and
 * returns the model with result code 1. Leaving without a tap keeps RESULT_OK.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;

import jp.co.telteno.android.bsreader.menu.MenuModel;

/*!
 目次一覧クラス
 */
public class MenuIndex extends PreferenceActivity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setListAdapter(new SimpleAdapter(this, getIndex(), 
                android.R.layout.simple_list_item_2,
                new String[]{"title","summary"}, 
                new int[]{android.R.id.text1,android.R.id.text2}));
        ListView listView = getListView();
        listView.setTextFilterEnabled(true);
        setResult(RESULT_OK, getIntent());
    }
    
    /**
     * SimpleAdapter needs each element to be a Map with title and summary entries.
     */
    protected List getIndex()
    {    
        // インテントから目次の構築に必要なデータを取得
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras(); 
        MenuModel model = (MenuModel)bundle.get("MENU_DATA");
        return model.getIndex();
    }

    @Override protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent();
        Bundle bundle = getIntent().getExtras();
        MenuModel model = (MenuModel)bundle.get("MENU_DATA");
        // The model from the extras is updated and sent back, so the caller reads the chosen row
        // from it.
        model.setSelectedIndex(position);
        intent.putExtra("MENU_DATA", model);
        // RESULT_CANCELED + 1 equals 1, the first user-defined code, which the caller can tell
        // apart from RESULT_OK (-1).
        setResult(RESULT_CANCELED + 1, intent);
        finish();
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        finish();
    }
}
