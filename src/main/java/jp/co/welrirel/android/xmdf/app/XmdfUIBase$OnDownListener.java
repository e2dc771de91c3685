package jp.co.welrirel.android.xmdf.app;

/**
 * Set through XmdfUIBase.setOnDownListener and kept in mOnDownListener.
 */
public interface XmdfUIBase$OnDownListener {
    boolean onDown();
}
