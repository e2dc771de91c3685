/*
 * Opens the page view, and gets or sets its current level and the number of levels.
 */
package jp.co.welrirel.android.xmdf;

/**
 * コミック表示を制御するコントローラ (BookView.getComicController)
 */
public interface ComicController {

	void openPageView();

	int getPageViewLevelNum();

	int getPageViewLevel();

	void setPageViewLevel(int level);
}
