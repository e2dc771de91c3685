/*
 * EditText subclass that adds nothing beyond the one-argument constructor.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.widget.EditText;

/**
 * 検索文字列の入力欄
 */
public class ImeEditText extends EditText {

    public ImeEditText(Context context) {
        super(context);
    }
}
