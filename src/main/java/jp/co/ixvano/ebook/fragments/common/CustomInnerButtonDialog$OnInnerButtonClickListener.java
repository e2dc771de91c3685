package jp.co.ixvano.ebook.fragments.common;

import android.content.Intent;

/**
 * Callback for inner button clicks, restored by tag after recreation.
 */
public interface CustomInnerButtonDialog$OnInnerButtonClickListener {
    public void onInnerButtonClick(int button, Intent extra);
}
