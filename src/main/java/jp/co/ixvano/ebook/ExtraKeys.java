/*
 * Holds only compile-time string constants and cannot be instantiated. Each alias is a constant
 * expression, so every use of an alias compiles to the same literal as its target, and code that
 * writes under one name and reads under another meets the same bundle entry. The flip side is that
 * two aliases of one key put into the same Bundle or Intent overwrite each other, and the last put
 * wins.
 */
package jp.co.ixvano.ebook;

/**
 * Keys of intent extras, fragment arguments, result bundles, request parameters and preferences
 * shared across the app. Where a writer and its reader use two names for one value, the second
 * name is bound to the first.
 */
public final class ExtraKeys {

    /**
     * Private so that no instance is made; the class serves only as a namespace for the keys.
     */
    private ExtraKeys() {
    }

    // Titles, items and formats
    public static final String TITLE_ID = "title_id";
    public static final String CONTENTS_ID = "contents_id";
    /**
     * CONTENT_ID and CONTENTS_ID are the same key, so getString(CONTENT_ID) reads a value put with
     * CONTENTS_ID.
     */
    public static final String CONTENT_ID = CONTENTS_ID;
    public static final String CONTENTS_ID_ARY = "contents_id_ary";
    public static final String NEXT_CONTENTS_ID = "next_contents_id";
    /**
     * TARGET_ITEM_ID reads the entry put under NEXT_CONTENTS_ID, so the two cannot hold different
     * values in one bundle.
     */
    public static final String TARGET_ITEM_ID = NEXT_CONTENTS_ID;
    public static final String SELECTED_TITLE_ID = "selected_title_id";
    public static final String ITEM_NM = "item_nm";
    public static final String ITEM_TYPE = "item_type";
    public static final String BOOK_TYPE = "book_type";
    public static final String BOOK_FORMAT = "book_format";
    public static final String BOOK_FORMAT_ID = "book_format_id";
    public static final String CONTENT_FORMAT = "content_format";
    /**
     * FORMAT shares its string with CONTENT_FORMAT but not with BOOK_FORMAT or BOOK_FORMAT_ID,
     * which are separate entries.
     */
    public static final String FORMAT = CONTENT_FORMAT;
    public static final String BOOK_FILE_NAME = "book_file_name";
    public static final String CONTENTS_FILE_NAME = "contents_file_name";
    public static final String CONTENT_PATH = "content_path";
    public static final String CONTENT_DOWNLOADED_POSITION = "content_downloaded_position";
    public static final String CONTENTS_CURRENT_LENGTH = "contents_current_length";
    public static final String SAMPLE_FLG = "sample_flg";
    /**
     * IS_SAMPLE and SAMPLE_FLG name one entry; ContinueReadTask writes the sample flag under
     * SAMPLE_FLG.
     */
    public static final String IS_SAMPLE = SAMPLE_FLG;
    public static final String PURCHASE_FLG = "purchase_flg";
    public static final String BS_URL = "bs_url";
    /**
     * ContinueReadTask puts its conversion or URL result code under this key in the start_viewer
     * broadcast.
     */
    public static final String DECODE_RESULT = "decode_result";

    // Launcher, viewer and result data
    public static final String ERROR_CODE = "error_code";
    /**
     * RETURN_VALUE and ERROR_CODE are one entry, so a result put under either is read back by the
     * other.
     */
    public static final String RETURN_VALUE = ERROR_CODE;
    public static final String NEED_IDENTIFICATION = "need_identification";
    /**
     * Unlike the other keys, this string is in camel case, so readers must use the constant rather
     * than retype a snake_case form.
     */
    public static final String DOCOMO_ID_FLG = "docomoIdFlg";
    public static final String VISIBLE_FLG = "visible_flg";
    public static final String IMEI_LIST = "imei_list";
    public static final String DEVICE_LIST = IMEI_LIST;
    public static final String IS_LAST_PAGE = "is_last_page";
    /**
     * FROM_LAST_PAGE reads the entry that IS_LAST_PAGE writes. Likewise DEVICE_LIST above is
     * IMEI_LIST, and EXTRA_KEY_DIRECTION below is DIRECTION.
     */
    public static final String FROM_LAST_PAGE = IS_LAST_PAGE;
    public static final String FROM_VIEWER = "from_viewer";
    public static final String DIRECTION = "direction";
    public static final String EXTRA_KEY_DIRECTION = DIRECTION;
    public static final String INVERSE_SEEKBAR = "inverse_seekbar";
    public static final String SETTING_FROM = "setting_from";
    public static final String ZOOM_SCALE = "zoom_scale";
    public static final String ZOOM_NEXT = "zoom_next";
    public static final String ZOOM_PREV = "zoom_prev";

    // Bookshelf and preferences
    public static final String BOOKSHELF_MODE = "bookshelf_mode";
    public static final String NEW_ITEM_ONLY = "new_item_only";
    public static final String RECOMMEND_HIDDEN = "recommend_hidden";
    /**
     * This is a separate string from RECOMMEND_HIDDEN, so both values can be stored side by side.
     */
    public static final String RECOMMEND_HIDDEN_TEMP = "recommend_hidden_temp";
    public static final String TABLET_FLG = "tablet_flg";
    public static final String SORT_TYPE = "sort_type";
    public static final String SORT_DIALOG_REQUESTCODE = "sort_dialog_requestcode";
    public static final String SORT_DIALOG_TARGET_FRAGMENT = "sort_dialog_target_fragment";

    // Custom dialogs (arguments and results)
    public static final String CUSTOM_DIALOG_TITLE = "custom_dialog_title";
    public static final String CUSTOM_DIALOG_MESSAGE = "custom_dialog_message";
    public static final String CUSTOM_DIALOG_MESSAGE1 = CUSTOM_DIALOG_MESSAGE;
    /**
     * CUSTOM_DIALOG_MESSAGE1, RES_TEXT and, further down, DIALOG_MESSAGE all share this key's
     * string, so a dialog's message and a text result put under these names land in one entry.
     */
    public static final String RES_TEXT = CUSTOM_DIALOG_MESSAGE;
    public static final String CUSTOM_DIALOG_MESSAGE2 = "custom_dialog_message2";
    public static final String CUSTOM_DIALOG_MESSAGE_STRING = "custom_dialog_message_string";
    public static final String CUSTOM_DIALOG_MESSAGE_TEXT = CUSTOM_DIALOG_MESSAGE_STRING;
    public static final String CUSTOM_DIALOG_MESSAGE_STRING2 = "custom_dialog_message_string2";
    public static final String CUSTOM_DIALOG_CONTENT = "custom_dialog_content";
    public static final String CUSTOM_DIALOG_RIGHT_BTN = "custom_dialog_right_btn";
    public static final String CUSTOM_DIALOG_POSITIVE = CUSTOM_DIALOG_RIGHT_BTN;
    public static final String CUSTOM_DIALOG_POSITIVE_BUTTON = CUSTOM_DIALOG_RIGHT_BTN;
    public static final String CUSTOM_DIALOG_LEFT_BTN = "custom_dialog_left_btn";
    public static final String CUSTOM_DIALOG_NEGATIVE = CUSTOM_DIALOG_LEFT_BTN;
    public static final String CUSTOM_DIALOG_INNER_BUTTON = "custom_dialog_inner_button";
    public static final String INNER_BUTTON = CUSTOM_DIALOG_INNER_BUTTON;
    /**
     * INNER_BUTTON and CLICKED_BUTTON_ID share the inner-button key, so a value put under
     * CLICKED_BUTTON_ID replaces one put under INNER_BUTTON in the same bundle.
     */
    public static final String CLICKED_BUTTON_ID = CUSTOM_DIALOG_INNER_BUTTON;
    public static final String CUSTOM_DIALOG_INNER_BUTTON2 = "custom_dialog_inner_button2";
    public static final String INNER_BUTTON2 = CUSTOM_DIALOG_INNER_BUTTON2;
    public static final String CUSTOM_DIALOG_REQUESTCODE = "custom_dialog_requestcode";
    public static final String REQUESTCODE = CUSTOM_DIALOG_REQUESTCODE;
    public static final String CUSTOM_DIALOG_TARGET_FRAGMENT = "custom_dialog_target_fragment";
    public static final String TARGET_FRAGMENT = CUSTOM_DIALOG_TARGET_FRAGMENT;
    public static final String CUSTOM_DIALOG_TARGET_PARENT_FRAGMENT = "custom_dialog_target_parent_fragment";
    /**
     * CUSTOM_DIALOG_FRAGMENT_TAG, TARGET_FRAGMENT and DIALOG_EXTRA_TEXT are all this
     * target-fragment key; CUSTOM_DIALOG_TARGET_PARENT_FRAGMENT above is a distinct key.
     */
    public static final String CUSTOM_DIALOG_FRAGMENT_TAG = CUSTOM_DIALOG_TARGET_FRAGMENT;
    public static final String CUSTOM_DIALOG_IS_MAINTENANCE = "custom_dialog_is_maintenance";
    public static final String CUSTOM_DIALOG_LINK_TAG = "custom_dialog_link_tag";
    public static final String CUSTOM_DIALOG_LINK_URI = "custom_dialog_link_uri";
    public static final String CUSTOM_DIALOG_EXTRA = "custom_dialog_extra";
    public static final String CUSTOM_DIALOG_EXTRA_FINISH_WHEN_DISMISS = "custom_dialog_extra_finish_when_dismiss";
    public static final String CUSTOM_DIALOG_EXTRA_POSITIVE_FINISH = "custom_dialog_extra_positive_finish";
    public static final String CUSTOM_DIALOG_SELECTION = "custom_dialog_selection";
    public static final String CUSTOM_DIALOG_SPECIAL = "custom_dialog_special";
    public static final String CUSTOM_DIALOG_CHECKBOX_CHECKED = "custom_dialog_checkbox_checked";
    public static final String CUSTOM_DIALOG_CHECKBOX_CONTENT = "custom_dialog_checkbox_content";
    public static final String CHECK_DIALOG_STATUS = "check_dialog_status";
    /**
     * IS_NEGATIVE shares the right-button string with CUSTOM_DIALOG_POSITIVE,
     * CUSTOM_DIALOG_POSITIVE_BUTTON and DIALOG_POSITIVE_BUTTON, so reading it gets whatever was
     * put under any of them.
     */
    public static final String IS_NEGATIVE = CUSTOM_DIALOG_RIGHT_BTN; // the bookmark-limit dialog's "Delete bookmark"

    // Error dialogs built by EbookUtil.createErrorDialog (a CustomDialog)
    public static final String DIALOG_TITLE = CUSTOM_DIALOG_TITLE;
    /**
     * The error-dialog names add no new strings except DIALOG_CANNOT_DOWNLOAD; each of the others
     * resolves to a CUSTOM_DIALOG_ key.
     */
    public static final String DIALOG_MESSAGE = CUSTOM_DIALOG_MESSAGE;
    public static final String DIALOG_EXTRA_TEXT = CUSTOM_DIALOG_TARGET_FRAGMENT; // the tag of the fragment the result goes to
    public static final String DIALOG_POSITIVE_BUTTON = CUSTOM_DIALOG_RIGHT_BTN;
    public static final String DIALOG_NEGATIVE_BUTTON = CUSTOM_DIALOG_LEFT_BTN;
    public static final String DIALOG_REQUEST_CODE = CUSTOM_DIALOG_REQUESTCODE;
    public static final String DIALOG_LINK_TEXT = CUSTOM_DIALOG_LINK_TAG;
    public static final String DIALOG_LINK_URL = CUSTOM_DIALOG_LINK_URI;
    public static final String DIALOG_EXTRA_BUNDLE = CUSTOM_DIALOG_EXTRA;
    /**
     * DIALOG_MAINTENANCE_FINISH reads the same entry as CUSTOM_DIALOG_IS_MAINTENANCE.
     */
    public static final String DIALOG_MAINTENANCE_FINISH = CUSTOM_DIALOG_IS_MAINTENANCE;
    /**
     * This is the only key in this group with its own string.
     */
    public static final String DIALOG_CANNOT_DOWNLOAD = "dialog_cannot_download";
    // Next-content dialog and bookmark delete confirmation (viewer)
    public static final String CONTENT_NAME = "content_name";
    public static final String IS_DOWNLOADED = "is_downloaded";
    public static final String IS_PURCHASED = "is_purchased";
    public static final String IS_DELETED = "is_deleted";
    public static final String DOWNLOAD_LIMIT = "download_limit";
    public static final String NEXT_CONTENT_NOT_EXIST = "next_content_not_exist";
    /**
     * CUSTOM_DIALOG_DATA is its own string, not an alias of CUSTOM_DIALOG_EXTRA.
     */
    public static final String CUSTOM_DIALOG_DATA = "custom_dialog_data";
}
