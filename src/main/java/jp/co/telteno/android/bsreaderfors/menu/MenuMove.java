/*
 * Builds the page-jump dialog. setMoveMenuPosition stores the current, first and last page in
 * default shared preferences, and showDialogMoveMenu reads them back to set up a seek bar and two
 * labels. The seek bar works in offsets from the first page, while the labels show absolute pages.
 * The package-private fields hold this dialog state once showDialogMoveMenu has run, and every
 * listener is given this instance.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.menu.AbstractBSMove;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.ixvano.ebook.R;

/*!
 ビュワー機能のジャンプ機能クラス
 */
public class MenuMove extends AbstractBSMove
{
	private Activity m_parent;
    // ビュワー機能のジャンプ表示に関しての現在位置等のデータ
	int         content_position;
	int         content_min;
	/**
	 * Also an offset (last page minus first page), used as the seek bar maximum.
	 */
	int         content_max;
    SeekBar     seekBar;
    View        v;
    
	/*!
	 ビュワー機能のジャンプ機能クラス構築
	 @param canvas 親アクティビティを持つキャンバス
	 */
	public MenuMove(AbstractBSCanvas canvas)
	{
		m_parent = (Activity)canvas.getContext();
	}
	/*!
       ジャンプバーのダイアログを作成し表示して返す。
	   @return	ダイアログのオブジェクト
	 */
	@Override
	public AlertDialog showDialogMoveMenu(){
		content_position = getCurrentPosition();
		content_min = getMinPosition();
		content_max = getMaxPosition();
		// Example: position 15, min 10 and max 40 give progress 5 of 30, and the labels show 15
		// and 40.
		content_position -= content_min;
		content_max -= content_min;
		v = m_parent.getLayoutInflater().inflate(R.layout.move, null);
		((TextView) v.findViewById(R.id.now)).setText(Integer.toString(content_position + content_min));
		((TextView) v.findViewById(R.id.move_max)).setText(Integer.toString(content_max + content_min));
		seekBar = (SeekBar) v.findViewById(R.id.seekbar);
		seekBar.setMax(content_max);
		seekBar.setProgress(content_position);
		seekBar.setOnSeekBarChangeListener(new MenuMoveSeekBarListener(this));
		
		// ボタン
		v.findViewById(R.id.rew_button).setOnClickListener(new MenuMovePrevClickListener(this));
		v.findViewById(R.id.ff_button).setOnClickListener(new MenuMoveNextClickListener(this));
		AlertDialog ad = new AlertDialog.Builder(m_parent)
			.setTitle(R.string.move)
			.setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK), new MenuMoveSelectIndexDialogListener(this))
			.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new MenuMoveEmptyDialogListener(this))
			.setCancelable(true)
			.setView(v)
			.setOnKeyListener(new MenuMoveSearchKeyListener(this))
			.create();
		ad.show();
		// Window size and button backgrounds are set after show(), since getButton returns null
		// until the dialog has been created.
		ad.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ad.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.xml.default_btn);
		ad.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.xml.default_btn);
		
		return ad;
	}
	/*
	 * 現在のページ位置取得
	 */
	private int getCurrentPosition()
	{
		// Without a stored value, each of these getters returns 0, so an unset range gives a seek
		// bar of length 0.
		return PreferenceManager.getDefaultSharedPreferences(m_parent).getInt("POSITION", 0);
	}
	/*
	 * 最初のページ位置取得
	 */
	private int getMinPosition()
	{
		return PreferenceManager.getDefaultSharedPreferences(m_parent).getInt("MIN", 0);
	}
	/*
	 * 最後のページ位置取得
	 */
	private int getMaxPosition()
	{
		return PreferenceManager.getDefaultSharedPreferences(m_parent).getInt("MAX", 0);
	}
	/*!
       メニューにデータを渡す
	   @param position 現ページ
	   @param min 最初のページ
	   @param max 最後のページ
	   @return なし
	 */
	@Override
	public void setMoveMenuPosition(int position, int min, int max){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_parent).edit();
		editor.putInt("POSITION", position);
		editor.putInt("MIN", min);
		editor.putInt("MAX", max);
		// RESULT is reset to false each time a new range is stored.
		editor.putBoolean("RESULT", false);

		// commit writes synchronously, so a showDialogMoveMenu call right after this one reads the
		// new values.
		editor.commit();
	}
}
