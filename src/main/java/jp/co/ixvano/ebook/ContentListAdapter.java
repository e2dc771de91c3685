/*
 * Adapts a list of content items to bookshelf list rows. The constructor sorts the given items
 * with TitleComparator and adds them, and replaceItems re-sorts with DownloadItemComparator and
 * swaps in the whole list. getView builds or reuses a row and sets the title, recently-read mark,
 * unread mark, download progress or waiting text, cancel button, new or next-volume badge or
 * saved/expiry text, and a scaled cover. refreshItemView redraws only the download-related parts
 * of a row already on screen. All cancel buttons share one click listener, and each button's tag
 * holds its item.
 */
package jp.co.ixvano.ebook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * コンテンツリストのApdaterクラス
 *
 */
public class ContentListAdapter extends ArrayAdapter<ContentItem> {

	private static final String TAG = ContentListAdapter.class.getSimpleName();

	/**
	 * 有効期限表示用の日付フォーマット
	 */
	SimpleDateFormat dateFormat;

	/**
	 * 表紙画像の横幅
	 */
	private int coverWidth = 0;

	/**
	 * "ダウンロード取消" ボタンクリック処理。
	 */
	private View.OnClickListener clickListener = new DownloadCancelClickListener(this);

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            Context
	 * @param coll
	 *            コンテンツリスト
	 */
	public ContentListAdapter(Context context, List<ContentItem> coll) {
		// Resource id 0 is passed because getView inflates its own row layout. The adapter keeps
		// its own list: replaceItems clears it, and the caller's list is the title's model.
		super(context, 0, new java.util.ArrayList<ContentItem>());
		if (coll != null) {
			// Sorts the caller's list in place, so the order carries over.
			Collections.sort(coll, new TitleComparator(this));
			addAll(coll);
		}

		// Target cover width in pixels, from a dimension resource; fitCoverImage scales each
		// thumbnail to this width.
		coverWidth = context.getResources().getDimensionPixelSize(R.dimen.cover_image_grid_width);

		// Built once with a fixed pattern and the Japan locale, so the expiry text does not change
		// with the device locale.
		dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
	}

	/**
	 * コンテンツリストのリフレッシュ
	 *
	 * @param context
	 *            Context
	 * @param coll
	 *            コンテンツリスト
	 */
	public void replaceItems(Context context, List<ContentItem> coll) {
		// The sort runs on the caller's list before the copy, so the caller also sees the new
		// order. It uses a different comparator from the constructor's.
		if (coll != null) {
			Collections.sort(coll, new DownloadItemComparator(this));
		}

		// The adapter's own list is emptied and then refilled from coll, so the rows show only the
		// new items, in sorted order.
		super.clear();
		for (ContentItem item : coll) {
			super.add(item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A row is inflated only when no recycled view is given. A recycled row keeps the
		// visibility and colours set for its previous item, so the branches below set them
		// explicitly.
		if (view == null) {
			LayoutInflater videoInflater = LayoutInflater.from(getContext());
			view = videoInflater.inflate(R.layout.bookshelf_contents_list_item, null);
		}

		final ContentItem item = getItem(position);
		view.setTag(item);

		// 表題
		TextView title = (TextView) view.findViewById(R.id.text_content_chapter);
		title.setText(item.contentName);

		// 状態説明文字列( disclaimer )
		final TextView stateText = (TextView) view.findViewById(R.id.download_state_text);
		// Layouts without a separate content-state text view fall back to the download-state text,
		// so both names can refer to the same view.
		final TextView contentStateText0 = (TextView) view.findViewById(R.id.content_state_text);
		final TextView contentStateText = contentStateText0 == null ? stateText
				: (TextView) view.findViewById(R.id.content_state_text);
		final ImageView contentStateIcon = (ImageView) view.findViewById(R.id.content_state_icon);

		final View noticeRecentlyReadView = view.findViewById(R.id.notice_recently_read);
		// The marker shows only when the layout has it, the "setting.recent" preference is on
		// (default true), and this item's contentId equals the stored recently-read id.
		if (null != noticeRecentlyReadView) {
			String strRecentlyRead = EbookUtil.getRecentlyReadContentId(getContext());
			boolean mark = PreferenceStore.getBoolean("setting.recent", true)
					&& getItem(position).contentId.equals(strRecentlyRead);
			noticeRecentlyReadView.setVisibility(mark ? View.VISIBLE : View.GONE);
		}

		// ダウンロード進捗状況
		DownloadProgress progress = item.getProgress();
		// 未読マーク
		final View textContentUnread = view.findViewById(R.id.text_content_unread);
		// INVISIBLE rather than GONE keeps the mark's space in the row layout.
		if (textContentUnread != null) {
			if (item.read) {
				textContentUnread.setVisibility(View.INVISIBLE);
			} else {
				textContentUnread.setVisibility(View.VISIBLE);
			}
		}

		// 状態プログレスバー
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.content_download_progreesbar);

		final Resources resources = getContext().getResources();

		// ダウンロードキャンセル-ボタン
		final View buttonCancel = view.findViewById(R.id.text_content_cancel);
		if (buttonCancel != null) {
			//取消ボタンが押された際に内部情報も処理するため、
			//タグにアイテムを設定してからOnClickListenerを設定する
			buttonCancel.setTag(item);
			buttonCancel.setOnClickListener(clickListener);
		}

		// Set for new and next-volume items, and used at the end to dim the cover.
		boolean isColorChangeNeeded = false;

		//ダウンロード中の場合
		if (progress != null) {
			// A non-null progress means the item is queued or downloading. The content-state text
			// and icon are hidden, and the cancel button is shown.
			contentStateText.setVisibility(View.GONE);
			contentStateIcon.setVisibility(View.GONE);
			if (progress.disabled) {
				// 不可状態の場合は待機中表記
				progressBar.setVisibility(View.INVISIBLE);
				stateText.setVisibility(View.VISIBLE);
				stateText.setText(resources.getText(R.string.download_waiting));
				stateText.setTextColor(resources.getColor(R.color.contents_list_item_text));
			} else {
				// ダウンロード中
				stateText.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				progress.applyTo(progressBar);
			}
			if (buttonCancel != null) {
				buttonCancel.setVisibility(View.VISIBLE);
			}
			// Title colour and background are reset here because a recycled row may come from a
			// new or next-volume item, which uses a highlighted background.
			title.setTextColor(resources.getColor(R.color.default_text_color));
			view.setBackgroundColor(resources.getColor(android.R.color.transparent));
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			stateText.setVisibility(View.INVISIBLE);
			if (buttonCancel != null) {
				buttonCancel.setVisibility(View.GONE);
			}

			// Type 2 (new) and type 4 (next volume) both show an icon, badge text, a highlighted
			// background and a dimmed cover. Only the text, text colour and icon differ. Any other
			// type shows the saved/expiry text.
			if (item.contentsType == 2) {
				// 新着アイコン表示
				textContentUnread.setVisibility(View.INVISIBLE);
				contentStateIcon.setVisibility(View.VISIBLE);
				contentStateText.setVisibility(View.VISIBLE);
				title.setTextColor(resources.getColor(R.color.contents_new_next_title));
				contentStateText.setText(resources.getText(R.string.detail_screen_newitem_available));
				contentStateText.setTextColor(resources.getColor(R.color.contents_list_new_item_text));
				contentStateIcon.setBackgroundResource(R.drawable.detail_new_icon);
				view.setBackgroundResource(R.drawable.detail_list_newitem);

				isColorChangeNeeded = true;
			} else if (item.contentsType == 4) {
				// 次巻アイコン表示
				textContentUnread.setVisibility(View.INVISIBLE);
				contentStateIcon.setVisibility(View.VISIBLE);
				contentStateText.setVisibility(View.VISIBLE);
				title.setTextColor(resources.getColor(R.color.contents_new_next_title));
				contentStateText.setText(resources.getText(R.string.detail_screen_item_available));
				contentStateText.setTextColor(resources.getColor(R.color.white));
				contentStateIcon.setBackgroundResource(R.drawable.detail_next_icon);
				view.setBackgroundResource(R.drawable.detail_list_newitem);

				isColorChangeNeeded = true;
			} else {
				contentStateIcon.setVisibility(View.GONE);
				contentStateText.setVisibility(View.GONE);
				stateText.setVisibility(View.VISIBLE);
				title.setTextColor(resources.getColor(R.color.default_text_color));
				// The text is an optional saved label plus a space, then an optional expiry label,
				// a full-width colon and the date. When neither applies, the state text is set
				// empty.
				StringBuffer buffer = new StringBuffer("");

				//保存済みの場合
				if(item.isDownloaded()){
					buffer.append(resources.getText(R.string.content_saved));
					// 所持状態の後、スペースを空ける
					buffer.append(" ");
				}

				//有効期限が設定されたものだけ
				if (item.downloadExpireDate.getYear() < 2100) {
					// formatに応じて掲示する文言を変更
					if (item.contentFormat == 40L) {
						// Format 40 gets the streaming expiry label, one device model checked
						// through Build.MODEL gets a half-width kana label, and all others get the
						// standard label.
						buffer.append(resources.getText(R.string.streaming_expired_date));
					} else if (org.apache.commons.lang.StringUtils.equals(Build.MODEL, "SH-08E")) {
						buffer.append(resources.getText(R.string.download_expired_date_kana_halfwidth));
					} else {
						buffer.append(resources.getText(R.string.download_expired_date));
					}
					buffer.append("：");
					buffer.append(dateFormat.format(item.downloadExpireDate));
				}
				String str = buffer.toString();
				stateText.setText(str);
				stateText.setTextColor(resources.getColor(R.color.contents_list_item_text));
				view.setBackgroundColor(resources.getColor(android.R.color.transparent));
			}
		}

		// 表紙画像
		Bitmap thumb = EbookUtil.getThumbnail(getContext(), item.titleId, item.contentId);

		// The cover is scaled to the grid width before the bitmap is set. With no thumbnail,
		// fitCoverImage does nothing and the view is given a null bitmap.
		ImageView imageView = (ImageView) view.findViewById(R.id.book_cover);
		fitCoverImage(imageView, thumb);
		((ImageView) view.findViewById(R.id.book_cover)).setImageBitmap(thumb);

		// An alpha of 153 out of 255 is about 60% opacity and dims new and next-volume covers.
		// Other rows are set back to 255 because rows are recycled.
		if (isColorChangeNeeded) {
			imageView.setAlpha(153);
		} else {
			imageView.setAlpha(255);
		}

		return view;
	}

	/**
	 * 表紙画像を横幅に合わせて拡大縮小する
	 *
	 * @param imageView
	 *            画像表示先
	 * @param image
	 *            表示画像
	 */
	private void fitCoverImage(ImageView imageView, Bitmap image) {
		// A null image or view leaves the view unchanged.
		if (image == null || imageView == null) {
			return;
		}
		int imageViewWidth = coverWidth;

		Matrix matrix = imageView.getImageMatrix();
		// The scale is the target width over the bitmap width. For example, a 200-pixel target and
		// a 400×600 bitmap give a scale of 0.5 and a height of 300, which becomes the view's
		// layout height.
		float scale = imageViewWidth * 1.0F / image.getWidth();
		float scaledHeight = image.getHeight() * scale;

		ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
		if (vlp != null) {
			vlp.width = imageViewWidth;
			vlp.height = (int) scaledHeight;
		}
		imageView.setLayoutParams(vlp);

		// The same scale on both axes keeps the cover's aspect ratio, matching the height computed
		// above.
		matrix.setScale(scale, scale);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * ビューの再描画を行う
	 *
	 * @param item
	 *            アイテム表示をするためのコンテンツ取得モデル
	 * @param convertView
	 *            表示先
	 */
	public void refreshItemView(final ContentItem item, final View convertView) {
		// Updates a row already bound to the given item, with no lookup in the adapter's list.
		// Title, badges, recently-read mark and cover are left as they are; only the unread mark,
		// progress, cancel button and state text are redrawn.
		View view = convertView;

		// 状態説明文字列( disclaimer )
		final TextView stateText = (TextView) view.findViewById(R.id.download_state_text);

		// ダウンロード進捗状況
		DownloadProgress progress = item.getProgress();
		// 未読マーク
		final View textContentUnread = view.findViewById(R.id.text_content_unread);
		if (textContentUnread != null) {
			if (item.read) {
				textContentUnread.setVisibility(View.INVISIBLE);
			} else {
				textContentUnread.setVisibility(View.VISIBLE);
			}
		}

		// 状態プログレスバー
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.content_download_progreesbar);

		final Resources resources = getContext().getResources();

		// ダウンロードキャンセル-ボタン
		final View buttonCancel = view.findViewById(R.id.text_content_cancel);
		if (buttonCancel != null) {
			//取消ボタンが押された際に内部情報も処理するため、
			//タグにアイテムを設定してからOnClickListenerを設定する
			buttonCancel.setTag(item);
			buttonCancel.setOnClickListener(clickListener);
		}

		//ダウンロード中の場合
		if (progress != null) {
			if (progress.disabled) {
				// 不可状態の場合は待機中表記
				progressBar.setVisibility(View.INVISIBLE);
				stateText.setVisibility(View.VISIBLE);
				stateText.setText(resources.getText(R.string.download_waiting));
				stateText.setTextColor(resources.getColor(R.color.contents_list_item_text));
			} else {
				// ダウンロード中
				stateText.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				progress.applyTo(progressBar);
			}
			if (buttonCancel != null) {
				buttonCancel.setVisibility(View.VISIBLE);
			}
		} else {
			// This branch does not look at contentsType and always shows the saved/expiry text.
			progressBar.setVisibility(View.INVISIBLE);
			stateText.setVisibility(View.VISIBLE);
			if (buttonCancel != null) {
				buttonCancel.setVisibility(View.GONE);
			}

			{
				StringBuffer buffer = new StringBuffer("");

				if(item.isDownloaded()){
					buffer.append(resources.getText(R.string.content_saved));
					// 所持状態の後、スペースを空ける
					buffer.append(" ");
				}

				if (item.downloadExpireDate.getYear() < 2100) {
					// formatに応じて掲示する文言を変更
					if (item.contentFormat == 40L) {
						buffer.append(resources.getText(R.string.streaming_expired_date));
					} else if (org.apache.commons.lang.StringUtils.equals(Build.MODEL, "SH-08E")) {
						buffer.append(resources.getText(R.string.download_expired_date_kana_halfwidth));
					} else {
						buffer.append(resources.getText(R.string.download_expired_date));
					}
					buffer.append("：");
					buffer.append(dateFormat.format(item.downloadExpireDate));
				}

				String str = buffer.toString();
				stateText.setText(str);
				stateText.setTextColor(resources.getColor(R.color.contents_list_item_text));
				view.setBackgroundColor(resources.getColor(android.R.color.transparent));
			}

		}

		// invalidate asks this one row to redraw with the new values, without refreshing the whole
		// adapter.
		view.invalidate();
	}

	/**
	 * 種別が1のアイテム数の計算
	 *
	 * @return 該当するアイテムの数
	 */
	public int countNewItems() {
		// Walks every item in the adapter and counts those whose contentsType is 1. An empty
		// adapter gives 0.
		int ret = 0;
		for (int i = 0; i < this.getCount(); ++i) {
			if (this.getItem(i).contentsType == 1) {
				++ret;
			}
		}
		return ret;
	}
}
