/*
 * Shows one queued entry as a thumbnail with a status badge. It inflates recommendation_item into
 * itself and binds the entry at construction and again on each updateData.
 */
package jp.co.ixvano.ebook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.QueuedEntry;
import jp.co.ixvano.ebook.R;

@SuppressLint("InflateParams")
class RecommendationItemView extends RelativeLayout {

    private QueuedEntry data;

    public RecommendationItemView(Context context, QueuedEntry entry) {
        super(context);
        data = entry;
        LayoutInflater inflater = LayoutInflater.from(context);
        addView((ViewGroup) inflater.inflate(R.layout.recommendation_item, null));
        bindData(entry);
    }

    /**
     * Writes into the same QueuedEntry object that was given to the constructor, so the caller's
     * entry changes too, then rebinds the views.
     */
    public void updateData(long id, String path, boolean isFree) {
        data.id = id;
        data.label = path;
        data.flag = isFree;
        bindData(data);
    }

    private void bindData(QueuedEntry entry) {
        // The thumbnail comes from EbookUtil.getThumbnail using the entry's id and label.
        ImageView thumbnail = (ImageView) findViewById(R.id.image);
        thumbnail.setImageBitmap(EbookUtil.getThumbnail(
                getContext(), entry.id, entry.label));
        ImageView title = (ImageView) findViewById(R.id.status);
        title.setImageResource(backgroundFor(entry));
        // The view id is set to the entry id narrowed to int.
        setId((int) entry.id);
    }

    /**
     * Four badges: a tablet or phone variant, each the free badge when flag is true and the
     * recommendation badge otherwise.
     */
    private int backgroundFor(QueuedEntry entry) {
        if (EbookApplication.isLargeScreen()) {
            return entry.flag
                    ? R.drawable.text_free_bg_tab
                    : R.drawable.text_recommendation_bg_tab;
        }
        return entry.flag
                ? R.drawable.text_free_bg_sp
                : R.drawable.text_recommendation_bg_sp;
    }
}
