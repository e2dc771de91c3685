/*
 * Toggles the recommendation coverflow area above the book shelf grid when its button is clicked.
 * It reads the current state from the RECOMMEND_HIDDEN preference. It then switches the
 * container's visibility, the button image and the grid's column count to the opposite state.
 * Finally it writes the new state back, so the next click reverses it.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.widget.BookShelfGridView;

class BookShelfCoverflowClickListener implements View.OnClickListener
{
	final BookShelfMainFragment shelfFragment;

	final View rootView;

	final ViewGroup coverflowContainer;

	BookShelfCoverflowClickListener(BookShelfMainFragment shelfFragment, View rootView, ViewGroup coverflowContainer)
	{
		this.shelfFragment = shelfFragment;
		this.rootView = rootView;
		this.coverflowContainer = coverflowContainer;
	}

	public void onClick(View v)
	{
		boolean isVisible;
		View grid = rootView.findViewById(R.id.bookshelf_grid);
		// A stored true means the area is hidden now, and isVisible is its inverse: reading false
		// gives isVisible true, so this click hides the area.
		boolean recommendHidden = PreferenceStore.getBoolean(ExtraKeys.RECOMMEND_HIDDEN, false);
		if (!recommendHidden)
		{
			isVisible = true;
		}
		else
		{
			isVisible = false;
		}

		if (isVisible)
		{
			coverflowContainer.setVisibility(View.GONE);
			v.setBackgroundResource(R.drawable.coverflow_on);
			// The column count changes only when the grid exists and is the custom grid type;
			// otherwise only the container and button change.
			if ((grid != null) && (grid instanceof BookShelfGridView))
			{
				//
				// サジェスト部分を隠す場合は、サジェストなし用の列数にする。
				//
				((BookShelfGridView) grid).setNumColumns(shelfFragment.getResources().getInteger(R.integer.bookshelf_column_no_recommend_count));
			}
		}
		else
		{
			coverflowContainer.setVisibility(View.VISIBLE);
			v.setBackgroundResource(R.drawable.coverflow_off);
			if ((grid != null) && (grid instanceof BookShelfGridView))
			{
				//
				// サジェスト部分を表示する場合は、通常の列数に戻す。
				//
				((BookShelfGridView) grid).setNumColumns(shelfFragment.getResources().getInteger(R.integer.bookshelf_column_count));
			}
		}

		// サジェスト部分の表示状態を保存しておく
		PreferenceStore.putBoolean(ExtraKeys.RECOMMEND_HIDDEN, isVisible);
	}
}
