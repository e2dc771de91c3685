package jp.co.welrirel.android.xmdf.app;

/**
 * Movie and exception dialog IDs are read when initializeXmdfCore first builds the media listener.
 * The search hint is read once, when the search field is built.
 */
public interface XmdfUIBase$OnRequestResourceListener {

    /**
     * Libraryからリソース指定が必要な文字列を取得した際に呼び出される
     *
     * @return リソースID
     */
    int getTextCopyResource();

    /**
     * Libraryからリソース指定が必要な文字列を取得した際に呼び出される
     *
     * @return リソースID
     */
    int getNotSearchResultListener();

    /**
     * Libraryから検索が選択された時にリソース指定が必要な文字列を取得した際に呼び出される
     *
     * @return リソースID
     */
    int getSearhHintResource();

    /**
     * Audio, VideoのとめるリソースID
     *
     * @return リソースID
     */
    int getMovieStopResource();

    /**
     * Audio, VideoのはじめるリソースID
     *
     * @return リソースID
     */
    int getMovieRestartResource();

    /**
     * Audio, VideoのとめるIcon
     *
     * @return リソースID(R.drawable)
     */
    int getMovieStopIcon();

    /**
     * Audio, VideoのはじめるIcon
     *
     * @return リソースID(R.drawable)
     */
    int getMovieRestartIcon();

    int getExceptionDialogButtonResource();

    int getExceptionDialogMessageResource();
}
