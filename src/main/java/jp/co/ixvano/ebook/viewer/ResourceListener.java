/*
 * Gives the reader engine this app's string resource ids for its search hint, text-copy message,
 * movie play controls, exception dialog and empty-search message.
 */
package jp.co.ixvano.ebook.viewer;

import jp.co.ixvano.ebook.R;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class ResourceListener implements XmdfUIBase.OnRequestResourceListener {
    final SharpXmdfMainFragment fragment;

    ResourceListener(SharpXmdfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSearhHintResource() {
        return R.string.hint_search_text;
    }

    @Override
    public int getTextCopyResource() {
        return R.string.message_text_copy;
    }

    @Override
    public int getMovieRestartIcon() {
        // Returns 0 for both movie icons, which is not a valid resource id. Only the movie texts
        // get real resources.
        return 0;
    }

    @Override
    public int getMovieStopIcon() {
        return 0;
    }

    @Override
    public int getMovieRestartResource() {
        return R.string.softkey_text_playrestart;
    }

    @Override
    public int getMovieStopResource() {
        return R.string.softkey_text_playstop;
    }

    @Override
    public int getExceptionDialogButtonResource() {
        return R.string.button_ok;
    }

    @Override
    public int getExceptionDialogMessageResource() {
        return R.string.message_exception_finish;
    }

    @Override
    public int getNotSearchResultListener() {
        return R.string.message_not_search_result;
    }
}
