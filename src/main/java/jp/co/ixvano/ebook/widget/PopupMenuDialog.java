/*
 * Shows menu items as a borderless dialog window placed below an anchor view or centred on screen.
 * Each show inflates a fresh ListView and fills it through MenuAdapter. It sizes the window to the
 * widest item, but never below the configured minimum width, and computes the position from screen
 * metrics before calling Dialog.show. Row clicks go through PopupItemClickListener to the item
 * listener and close the dialog; touches on the dialog and the MENU key close it too.
 */
package jp.co.ixvano.ebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.R;

/**
 * ポップアップメニューを実現します。
 * 本クラスは{@link android.app.Dialog}を継承しているので、モーダル動作が可能になっています。
 *
 */
public class PopupMenuDialog extends Dialog {
    private static final String TAG = PopupMenuDialog.class.getSimpleName();
    
    /**
     * When null, show centres the popup and dims what lies behind it.
     */
    View anchorView; // Menuボタンを押下したView
    ArrayList items; // このDialogが保持するMenuのアイテム
    /**
     * May be null; a row click then only dismisses the dialog.
     */
    ItemSelectListener itemListener; // onSelected()の呼び出し先

    /**
     * One listener instance is kept and attached to each ListView that show builds.
     */
    private View.OnTouchListener touchListener = new PopupTouchListener(this);

    /**
     * Created lazily and reused as the parent passed to getView while measuring, so later
     * measurements need no new container.
     */
    private ViewGroup measureContainer;

    /**
     * Convenience factory with the same effect as calling the constructor.
     */
    public static PopupMenuDialog create(Context context, View anchorView, ArrayList items, ItemSelectListener itemListener) {
        return new PopupMenuDialog(context, anchorView, items, itemListener);
    }
    /**
     * 親クラスのコンストラクタを呼んで、ポップアップメニューのコンストラクタに必要な情報を変数に格納
     */
    public PopupMenuDialog(Context context, View anchorView, ArrayList items, ItemSelectListener itemListener) {
        super(context);  // 親クラス（Dialog）のconstructorを呼ぶ
        // Must run before setContentView in show, since a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルなし
        this.anchorView = anchorView;
        this.items = items;
        this.itemListener = itemListener;
    }

    /**
     * Changes made through these setters take effect when show next builds the list and computes
     * the position.
     */
    public void setAnchor(View newAnchor) {
        anchorView = newAnchor;
    }

    public void setItemListener(ItemSelectListener listener) {
        itemListener = listener;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * タッチされたらメニューを閉じます。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dismisses first, then returns whatever Dialog's default handling returns.
        dismiss();
        return super.onTouchEvent(event);
    }

    /**
     * widgetを表示するとき
     */
    @Override
    public void show() {
        final Resources res = getContext().getResources();

        final Window dialogWindow = getWindow(); // Dialogクラスで用意されているWindow
        final int popupMinWidth = res.getDimensionPixelSize(R.dimen.popup_menu_width);
        final LayoutInflater layoutInflater =
                LayoutInflater.from(getContext());

        final ListView listView;
        // Large screens get the tablet list layout, all others the smartphone one.
        if (EbookApplication.isLargeScreen()) {
            listView = (ListView) layoutInflater
                    .inflate(R.layout.action_bar_list, null);
        } else {
            listView = (ListView) layoutInflater
                    .inflate(R.layout.action_bar_list_for_smartphone, null);
        }

        // ListViewは自前で描画させる
        listView.setBackgroundResource(
                R.drawable.menu_dropdown_panel_holo_dark);
        listView.setAdapter(new MenuAdapter(this));
        listView.setOnItemClickListener(new PopupItemClickListener(this));
        listView.setOnTouchListener(this.touchListener);
        // Only the right padding is replaced; the other three sides keep the layout's values.
        int paddingRight = res.getDimensionPixelSize(R.dimen.popup_menu_padding_right);
        listView.setPadding(listView.getPaddingLeft(),
                listView.getPaddingTop(), paddingRight,
                listView.getPaddingBottom());

        setContentView(listView); // DialogにListViewをセットする

        // Example: a 200 px minimum and a widest row of 260 px give 260; with no items
        // measureMaxWidth returns 0 and the minimum is used.
        int popupWidth = Math.max(popupMinWidth, measureMaxWidth(listView.getAdapter()));

        WindowManager.LayoutParams wlp = dialogWindow.getAttributes(); // 位置の設定ができるようオブジェクトを取得

        // The list's top padding is subtracted from the anchored position so the first row lines
        // up with the anchor instead of with the padded edge.
        int offset = listView.getPaddingTop(); // リスト要素のpaddingを相殺

        int[] anchorLocation = new int[2];

        // 画面サイズとステータスバーの高さを取得する
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int statusHeight = 0;
        // Looks up the system status bar height by name; it stays 0 when no such dimen exists.
        int statusResId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (statusResId > 0) {
            statusHeight = res.getDimensionPixelSize(statusResId);
        }

        if (anchorView == null) {
            // 位置を指定
            wlp.x = 0;
            // With CENTER gravity, y moves the centre down by half the two bars' combined height;
            // a 48 px status bar and a 96 px action bar give y = 72.
            wlp.y = (statusHeight + res.getDimensionPixelSize(R.dimen.action_bar_height))/2;
            wlp.gravity = Gravity.CENTER;

            wlp.flags = wlp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            // 位置を指定（画面幅を超えるかどうかでポップアップの制御を変える）
            anchorView.getLocationOnScreen(anchorLocation);
            int screenWidth = metrics.widthPixels;
            // Example: screen 1080, anchor at x 900 with width 120, popup 400 wide: 900 + 400 >
            // 1080, so x = 900 - 400 + 120 = 620 and the popup's right edge meets the anchor's at
            // 1020.
            if (anchorLocation[0] + popupWidth > screenWidth) {
                // 右端より右にポップアップが出てくる場合
                wlp.x = anchorLocation[0] - popupWidth + anchorView.getWidth();
            } else {
                // Left edge follows the anchor, shifted left by the same padding value.
                wlp.x = anchorLocation[0] - offset; // Menuボタンを開いたViewのx座標
            }
            // Placed just below the anchor's bottom edge, raised by the padding offset.
            wlp.y = anchorLocation[1] + anchorView.getHeight() - offset; // Menuボタンを開いたViewのy座標
            wlp.gravity = Gravity.TOP | Gravity.LEFT;
            // Clears any dimming that an earlier centred show left in this window's attributes.
            wlp.flags = wlp.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }

        // A transparent window background leaves only the list's dropdown panel drawable visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        wlp.width = popupWidth;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Lets the window use full-screen coordinates and extend past the screen limits, so the
        // computed x and y apply as they are.
        final int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        wlp.flags = wlp.flags | flags;

        getWindow().setAttributes(wlp); // 位置とサイズの設定を反映する

        super.show();
    }

    /**
     * Measures every adapter row with no size limit and returns the widest measured width in
     * pixels; an empty adapter gives 0.
     */
    private int measureMaxWidth(ListAdapter adapter) {
        int maxWidth = 0;
        int widthMeasureSpec
            = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec
            = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int lastType = 0;
        for (int i=0; i<count; i++) {
            int positionType = adapter.getItemViewType(i);
            if (positionType != lastType) {
                lastType = positionType;
            }
            if (measureContainer == null) {
                measureContainer = new FrameLayout(getContext());
            }
            View itemView = adapter.getView(i, null, measureContainer);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        return maxWidth;
    }

    /**
     * MENUキーでメニューを閉じ、SEARCHキーは無視します。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU closes the menu and SEARCH is swallowed; both return true so the key goes no
        // further, and any other key uses Dialog's handling.
        boolean consumed = true;
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            dismiss();
        } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            /* 何もしない */
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
}
