/*
 * Builds a full-screen dialog about the next content item. getNextContentDialog reuses a dialog
 * already registered under the tag frag_viewer_next. Otherwise it creates one and fills its
 * argument Bundle, either from a given ContentItem or from the hosting viewer activity and the
 * title cache. onCreate copies those arguments into fields and loads a thumbnail. onCreateView
 * then picks the sample or regular layout and binds the name, image and buttons, and every button
 * shares one DialogClickListener that holds this fragment.
 */
package jp.co.ixvano.ebook.viewer;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;

public class NextContentFragment extends DialogFragment {

    boolean mIsPurchased;
    boolean mIsDownloaded;
    boolean mIsDeleted;
    String mContentId;
    String mContentName;
    boolean mIsSample;
    int mFormat;
    long mTitleId;
    /**
     * Epoch milliseconds of the download expiry, or -1 when the argument is absent.
     */
    long mDownloadLimit;
    /**
     * Stays null when there is no content id or no thumbnail, and then no image is set on the
     * view.
     */
    private BitmapDrawable mTitleImage;
    private int mThumbnailHeight;
    private int mThumbnailWidth;
    /**
     * Set when getNextContentDialog could not settle on a content id; it makes the thumbnail
     * lookup go without one.
     */
    boolean mIsNoContentIdReceived = false;
    // True when no next volume exists
    boolean mNextContentNotExist = false;
    boolean mIsLastPage;

    private static final String KEY_NO_CONTENT_ID_RECEIVED = "no_content_id_received";
    private static final String TAG = "NextContentFragment";

    /**
     * One listener instance serves all dialog buttons, so it must tell them apart by the clicked
     * view.
     */
    private View.OnClickListener mClickListener = new DialogClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        // Get the thumbnail image size from dimens.xml file.
        mThumbnailWidth = res.getDimensionPixelSize(R.dimen.cover_image_list_width);
        mThumbnailHeight = res.getDimensionPixelSize(R.dimen.cover_image_list_height);


        // Get data from Arguments
        Bundle args = getArguments();
        if (args != null) {
            // Each missing argument falls back to a default: false for the flags, -1 for format
            // and download limit, and 0 for the title id.
            mIsSample = args.getBoolean(ExtraKeys.IS_SAMPLE, false);
            mContentName = args.getString(ExtraKeys.CONTENT_NAME);
            mFormat = args.getInt(ExtraKeys.FORMAT, -1);
            mIsDownloaded = args.getBoolean(ExtraKeys.IS_DOWNLOADED, false);
            mIsPurchased = args.getBoolean(ExtraKeys.IS_PURCHASED, false);
            mIsDeleted = args.getBoolean(ExtraKeys.IS_DELETED, false);
            mDownloadLimit = args.getLong(ExtraKeys.DOWNLOAD_LIMIT, -1L);
            // Read with the raw key "title_id", the same key getNextContentDialog reads back.
            mTitleId = args.getLong("title_id", 0L);
            mContentId = args.getString(ExtraKeys.CONTENT_ID);
            mIsNoContentIdReceived = args.getBoolean(KEY_NO_CONTENT_ID_RECEIVED, false);
            mNextContentNotExist = args.getBoolean(ExtraKeys.NEXT_CONTENT_NOT_EXIST);
            mIsLastPage = args.getBoolean(ExtraKeys.IS_LAST_PAGE, false);

            // Set the thumbnail image
            if (mContentId == null || "".equals(mContentId)) {
                // Leaves mTitleImage null, so the dialog shows the layout's own image.
                return;
            }

            // The no-id flag can be set even while CONTENT_ID holds the next volume's id, so the
            // id is withheld from the lookup in that case.
            Bitmap thumbnail = EbookUtil.getThumbnail(getActivity(), mTitleId, mIsNoContentIdReceived ? null : mContentId);
            if (thumbnail != null) {
                mTitleImage = new BitmapDrawable(res, thumbnail);
                if (mTitleImage != null) {
                    // Sized to the list thumbnail dimensions read above, whatever the bitmap's own
                    // size.
                    mTitleImage.setBounds(0, 0, mThumbnailWidth, mThumbnailHeight);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied before inflating so the dialog window is set up before content is added.
        EbookUtil.setupFullscreenDialog(getDialog());
        View view;
        if (mIsSample) {
            view = inflater.inflate(R.layout.dialog_next_content_sample, container);
        } else {
            view = inflater.inflate(R.layout.dialog_next_content, container);
        }

        // Next content name
        TextView textView = (TextView) view.findViewById(R.id.next_content_name);
        // Next content image
        ImageView image = (ImageView) view.findViewById(R.id.next_content_image);

        // get buttons
        View buttonGoToBooklist = view.findViewById(R.id.btn_dialog_goto_booklist);
        View buttonShare = view.findViewById(R.id.btn_dialog_share);
        View buttonGoToStore = view.findViewById(R.id.btn_dialog_goto_store);
        View buttonView = view.findViewById(R.id.dialog_btn_view);

        // The image is bound only when the name view exists, and the image view itself is not
        // null-checked.
        if (textView != null) {
            textView.setText(mContentName);
            if (mTitleImage != null) {
                image.setImageDrawable(mTitleImage);
            }
        }

        // The booklist, store and view buttons are expected in both layouts; only the share button
        // may be missing, so only it is null-checked.
        buttonGoToBooklist.setOnClickListener(mClickListener);

        if (buttonShare != null) {
            buttonShare.setOnClickListener(mClickListener);
        }
        buttonGoToStore.setOnClickListener(mClickListener);
        buttonView.setOnClickListener(mClickListener);


        return view;
    }

    final void deleteAutoBookmark(Activity activity) {



    }

    /**
     * Returns the Dialog fragment.
     * Do not create the Dialog instance if it already exists.
     *
     * @param act Callback
     * @param fm FragmentManager
     * @return the Dialog fragment
     */
    public static NextContentFragment getNextContentDialog(ViewerMenuDefaultFragment.MenuCallback act, FragmentManager fm, ContentItem content, Bundle arg, boolean isLimitedBook) {
        // An existing dialog is returned as is, and the passed arguments are then ignored.
        NextContentFragment dialog = (NextContentFragment) fm.findFragmentByTag("frag_viewer_next");
        // Despite its name, this flag reads IS_SAMPLE and chooses between the two branches below.
        boolean hasSeries = arg.getBoolean(ExtraKeys.IS_SAMPLE);

        if (dialog == null) {
            // Create a dialog
            dialog = new NextContentFragment();
            // With a content item, the dialog always shows it as purchased and copies its name, id
            // and download state.
            if (content != null) {
                arg.putString(ExtraKeys.CONTENT_NAME, content.contentName);
                arg.putBoolean(ExtraKeys.IS_DOWNLOADED, content.downloaded);
                arg.putBoolean(ExtraKeys.IS_DELETED, content.deleted);
                // content.downloadExpireDate must be non-null; it is stored as epoch milliseconds.
                arg.putLong(ExtraKeys.DOWNLOAD_LIMIT, content.downloadExpireDate.getTime());
                arg.putBoolean(ExtraKeys.IS_PURCHASED, true);
                arg.putString(ExtraKeys.CONTENT_ID, content.contentId);
            } else {
                // NEXT_CONTENT_NOT_EXIST is set only when no item is given and the book is not
                // limited.
                if (!isLimitedBook) {
                    arg.putBoolean(ExtraKeys.NEXT_CONTENT_NOT_EXIST, true);
                }
                if (act instanceof Activity) {
                    EbookApplication app = (EbookApplication) ((Activity) act).getApplicationContext();

                    // These casts require the Activity to be a ViewerCommonActivity.
                    String nextTitle = ((ViewerCommonActivity) act).getNextContentTitle();
                    String nextId = ((ViewerCommonActivity) act).getNextContentId();

                    // Non-sample case: the next title and id are copied only when non-null, so any
                    // earlier values in arg stay otherwise.
                    if (!hasSeries) {
                        if (nextTitle != null) {
                            arg.putString(ExtraKeys.CONTENT_NAME, nextTitle);
                        }
                        if (nextId != null) {
                            arg.putString(ExtraKeys.CONTENT_ID, nextId);
                        }
                    } else {
                        // Uses 0 when "title_id" is absent, matching onCreate's default.
                        long titleId = arg.getLong("title_id");
                        String contentId = arg.getString(ExtraKeys.CONTENT_ID);
                        // Put even when null, which overwrites any name already in arg.
                        arg.putString(ExtraKeys.CONTENT_NAME, nextTitle);
                        if (nextId != null && !"".equals(nextId)) {
                            arg.putString(ExtraKeys.CONTENT_ID, nextId);
                        }
                        // The id from the incoming arguments is used first. Only when it is empty
                        // and the first item's status is "1" does the next id take its place.
                        // Example: contentId "", nextId "A", status "1" gives contentId "A", and
                        // "A" is looked up in the cache.
                        if (contentId == null || "".equals(contentId)) {
                            String firstContent = ((ViewerCommonActivity) act).getFirstItemPurchaseStatus();
                            if (firstContent != null && "1".equals(firstContent)) {
                                contentId = nextId;
                            }
                        }

                        // Without a content id, record that none was received
                        if (contentId == null || "".equals(contentId)) {
                            arg.putBoolean(KEY_NO_CONTENT_ID_RECEIVED, true);
                        } else {

                            // When the title is not in the cache, the purchase and delete flags
                            // keep whatever arg already held.
                            TitleInfo series = app.getCache().findTitleById(titleId);
                            if (series != null) {

                                ContentItem book = series.findItemByContentId(contentId);
                                // A missing, deleted or not purchased book (contents type other than 1)
                                // is marked not purchased and not deleted.
                                if (book == null || book.deleted || book.contentsType != 1) {
                                    arg.putBoolean(ExtraKeys.IS_PURCHASED, false);
                                    arg.putBoolean(ExtraKeys.IS_DELETED, false);
                                } else {
                                    arg.putString(ExtraKeys.CONTENT_ID, book.contentId);
                                    arg.putBoolean(ExtraKeys.IS_PURCHASED, true);
                                    arg.putBoolean(ExtraKeys.IS_DELETED, book.deleted);
                                    // Requires a non-null downloadExpireDate for a purchased,
                                    // undeleted book.
                                    arg.putLong(ExtraKeys.DOWNLOAD_LIMIT, book.downloadExpireDate.getTime());
                                }
                            }
                        }
                    }
                }
            }

            // The caller's Bundle is modified in place and becomes the dialog's arguments.
            dialog.setArguments(arg);
        }

        return dialog;
    }
}
