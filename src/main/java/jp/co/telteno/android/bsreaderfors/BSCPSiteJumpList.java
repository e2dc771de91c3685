/*
 * Reads link entries from the private file "cpinfo", stored as a 4-byte length followed by that
 * many bytes, turns them into a list through BSSearchContents, and shows it in a ListView whose
 * clicks this class handles. A click treats the list as pairs, takes index position*2 as the URL,
 * hands it to CallBs with "exit_url" as the result and finishes the current activity.
 */
package jp.co.telteno.android.bsreaderfors;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSSearchContents;

/*
 * ＣＰリンク先サイトリスト表示
 */
public class BSCPSiteJumpList implements AdapterView.OnItemClickListener {
	private Activity m_activity = null;
	/**
	 * Set only by createCPSiteList(); stays null when the file is missing, empty or unparsable,
	 * and then clicks do nothing.
	 */
	private List m_arrCPInfo = null;

	public BSCPSiteJumpList(Activity parentActivity) {
		m_activity = parentActivity;
	}

	/*
	 * ファイルに保存されているＣＰリンク情報を基に、リストを生成
	 */
	public ListView createCPSiteList() {
		ListView listView = null;
		InputStream is = null;

		try {
			is = m_activity.openFileInput("cpinfo");

			byte[] arrLen = new byte[4];

			if (is.read(arrLen, 0, arrLen.length) != -1) {
				// The first four bytes give the payload length; zero or a negative value means no
				// list, so null is returned.
				int length = BSLib.getInt(arrLen, 0);
				if (length > 0) {
					byte[] arrCPInfo = new byte[length];
					if (is.read(arrCPInfo, 0, arrCPInfo.length) != -1) {
						m_arrCPInfo = BSSearchContents.svBuildCPInfoList(arrCPInfo);
						if (m_arrCPInfo != null) {
							listView = createCPSiteList(m_arrCPInfo);
						}
					}
				}
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return listView;
	}

	/*
	 *  リンク先CP情報よりＣＰの接続リンク先リストを生成
	 */
	private ListView createCPSiteList(List l) {
		ListView listView = new ListView(m_activity);
		listView.setOnItemClickListener(this);
		listView.setScrollingCacheEnabled(false);
		CPSiteJumpAdapter cpAdapter = new CPSiteJumpAdapter(this, m_activity, l);
		listView.setAdapter(cpAdapter);

		return listView;
	}

	/*
	 *  扉紐リンクリストクリック
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (m_arrCPInfo != null) {
			// Example: position 2 needs at least 5 elements and then reads index 4 as the URL.
			if (m_arrCPInfo.size() >= position * 2 + 1) {
				Intent intent = new Intent(m_activity, CallBs.class);
				intent.putExtra("bs_result", "exit_url");
				intent.putExtra("url", (String) m_arrCPInfo.get(position * 2 + 0));
				m_activity.startActivity(intent);
				m_activity.finish();
			}
		}
	}
}
