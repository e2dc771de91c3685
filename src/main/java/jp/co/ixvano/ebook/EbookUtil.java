/*
 * Static helpers for the e-book app: connectivity and SIM checks, building site URIs, finding and
 * scanning download folders, opening content in a viewer, saving preferences, building error
 * dialogs and driving download notifications. Site URIs follow one pattern: a path from resources,
 * sorted path parameters from appendPathParams, then appendSessionParams and appendUtmParams query
 * parameters. Download bookkeeping starts in refreshDownloadStates. It clears every cached item
 * and then runs checkDownloadedFiles on internal and then external storage. That pass records a
 * numeric storage position, which getDownloadDir, getAvailableBytes and deleteDownloadedFile later
 * map back to a folder. Notifications are created by enqueueDownload and
 * createProgressNotification and redrawn by updateDownloadNotification; the IMEI and SIM serial
 * are cached in static fields on first request.
 */
package jp.co.ixvano.ebook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import jp.co.telteno.android.bsreader.custom.BSActivity;
import jp.co.telteno.android.bsreaderfors.CallBs;
import jp.co.ixvano.ebook.api.ApiUrls;
import jp.co.ixvano.ebook.api.DownloadState;
import jp.co.ixvano.ebook.api.RequestHelper;
import jp.co.ixvano.ebook.api.ResponseErrorException;
import jp.co.ixvano.ebook.api.ThumbnailDownload;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.widget.notification.ProgressNotificationBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions for the app.
 */
public class EbookUtil {
    /**
     * Filled by getImei on first use and kept for the life of the process. The value stored is the
     * padded 15-character form, so the padding runs only once.
     */
    private static String imei;
    /**
     * Filled by getSimSerialNumber. While the telephony call returns null the field stays null, so
     * the next call asks the device again.
     */
    private static String simSerial;

    /**
     * ダイアログをフルスクリーンに設定するユーティリティ.
     */
    public static void setupFullscreenDialog(Dialog dialog) {
        // Android only accepts requestFeature before the dialog's content view is created, so call
        // this before the dialog is shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Returns true if there is a data connection.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that an active network exists. It does not call isConnected(), unlike
        // openBrowserIfConnected, so a network that is still connecting also counts as connected
        // here.
        return networkInfo != null;
    }

    /**
     * Returns true if there is a data connection and it is using mobile data.
     */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A Wi-Fi or other non-mobile active network returns false. No active network also returns
        // false.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * テザリング状態をチェックをするユーティリティ.
     * @return テザリング状態
     */
    public static boolean isWifiApEnabled(Context context) {
        // Stays false when the reflective lookup finds no matching method or the call throws one
        // of the caught exceptions.
        boolean checkState = false;
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        try {
            // The method is looked up by name among the WifiManager implementation's declared
            // methods, because it is not part of the public API. The first method with that name
            // is invoked with no arguments.
            Method[] methods = wifi.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals("isWifiApEnabled")) {
                    // The reflective result is unboxed to a boolean. Only the three reflection
                    // exceptions below are caught and logged; anything else propagates to the
                    // caller.
                    checkState = (Boolean) method.invoke(wifi);
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        } catch (IllegalAccessException e) {
            Logger.logException(e);
        } catch (InvocationTargetException e) {
            Logger.logException(e);
        }
        return checkState;
    }


    /**
     * Convert a parameter string into a map.
     * @param data String in the format of:
     *             <pre>
     *             key = value
     *             key1 = value1
     *             </pre>
     */
    public static Map parseParams(String data) {
        Map map = new HashMap();
        if (data != null) {
            // Splits on every '=' and every newline, so keys and values alternate. Example: "a =
            // 1\nb = 2" gives ["a ", " 1", "b ", " 2"], which becomes {a=1, b=2} after trimming.
            String[] parts = data.split("=|\\n");
            int length = parts.length;
            // An odd number of parts drops the whole input and returns an empty map. Example:
            // "a=1\n\nb=2" has a blank line, gives five parts and so yields {}. The same happens
            // when a value itself contains '='.
            if (length % 2 == 0) {
                for (int i = 0; i < length; i += 2) {
                    String key = parts[i];
                    String value = parts[i + 1];
                    map.put(key.trim(), value.trim());
                }
            }
        }
        return map;
    }

    /**
     * Open a browser intent if the Uri is valid
     */
    public static void openBrowser(Context context, Uri uri) {
        // A null Uri does nothing and shows no message.
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);

            PackageManager packageManager = context.getPackageManager();
            // Checks that some activity can handle the view intent before starting it.
            // startActivity would throw ActivityNotFoundException if none exists, so in that case
            // the user sees the enable-browser dialog instead.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list.isEmpty()) {
                new AlertDialog.Builder(context)
                        .setMessage("\n" + "ブラウザが無効になっているため、有効にしてください。" + "\n")
                        .setPositiveButton("OK", new EmptyDialogClickListener())
                        .show();
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * ネットワーク接続を確認してからブラウザで開く.
     *
     * @param activity
     *            呼び出し元アクティビティ
     */
    public static boolean openBrowserIfConnected(Activity activity, Uri uri) {
        boolean failed = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            // Requires the active network to be both available and connected; a network that is
            // only connecting counts as a failure.
            boolean connectedOrConnecting = info.isAvailable() && info.isConnected();
            failed = !connectedOrConnecting;
        } else {
            failed = true;
        }
        if (failed) {
            // Dialog type 7 is the network-failure dialog in createErrorDialog. The next line
            // casts the activity to FragmentActivity, so callers must pass one.
            CustomDialog dialog = EbookUtil.createErrorDialog(activity, 7, null, -1, false);
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "error_dialog");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
            // Returns true only on the branch that starts the browser. Unlike openBrowser, this
            // path does not check that a handling activity exists.
            return true;
        }
        return false;
    }

    /**
     * トップページのURIを生成（UTM付与）.
     */
    public static Uri getTopUri(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());
        uriBuilder.path(context.getString(R.string.top_path));

        // Session parameters go on before UTM parameters, so the query reads seed, type, data, a
        // stored flag, then the utm_* values.
        uriBuilder = EbookUtil.appendUtmParams(context, EbookUtil.appendSessionParams(context, uriBuilder));// UTM付与
        return uriBuilder.build();
    }

    /**
     * Get the detail page url.
     */
    public static Uri getDetailUri(Context context, Long titleId, String itemId) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());
        uriBuilder.path(context.getString(jp.co.ixvano.ebook.R.string.detail));

        HashMap<String, String> params = new HashMap<String, String>();
        // Pads the title id to ten digits, e.g. 123 becomes "0000000123". The titleId must not be
        // null, because DecimalFormat rejects a null argument.
        DecimalFormat format = new DecimalFormat("0000000000");
        params.put("title_id", format.format(titleId));
        params.put("item_id", itemId);
        // Each map entry becomes two path segments, key then value, in the order set by
        // ReverseKeyComparator rather than by HashMap order.
        uriBuilder = EbookUtil.appendPathParams(uriBuilder, params);

        uriBuilder = EbookUtil.appendSessionParams(context, uriBuilder);
        uriBuilder = EbookUtil.appendUtmParams(context, uriBuilder);// UTM付与
        return uriBuilder.build();
    }

    /**
     *
     * 購入画面のURLを生成
     */
    public static Uri getPurchaseUri(Context context, Long title_id, String item_id) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());
        uriBuilder.path(context.getString(jp.co.ixvano.ebook.R.string.purchase));
        HashMap<String, String> params = new HashMap<String, String>();
        DecimalFormat format = new DecimalFormat("0000000000");
        params.put("title_id", format.format(title_id));
        // The purchase path uses the plural key "item_ids", while the detail page uses "item_id".
        // The server paths depend on that exact key.
        params.put("item_ids", item_id);
        uriBuilder = EbookUtil.appendPathParams(uriBuilder, params);

        uriBuilder = EbookUtil.appendSessionParams(context, uriBuilder);
        uriBuilder = EbookUtil.appendUtmParams(context, uriBuilder);// UTM付与

        return uriBuilder.build();
    }

    /**
     * Get the DL url.
     */
    public static Uri getDownloadContentsUri(Context context, Long title_id, String item_ids) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());
        uriBuilder.path(context.getString(jp.co.ixvano.ebook.R.string.api_download_contents));
        HashMap<String, String> params = new HashMap<String, String>();
        DecimalFormat format = new DecimalFormat("0000000000");
        // Same ten-digit padding as the other page URIs. The item ids string is placed into a path
        // segment exactly as given.
        params.put("title_id", format.format(title_id));
        params.put("item_ids", item_ids);
        uriBuilder = EbookUtil.appendPathParams(uriBuilder, params);

        uriBuilder = EbookUtil.appendSessionParams(context, uriBuilder);
        uriBuilder = EbookUtil.appendUtmParams(context, uriBuilder);// UTM付与

        return uriBuilder.build();
    }

    /**
     * サムネイル画像が存在し読み込めるかを返す.
     */
    public static Boolean thumbnailExists(Context context, Long titleId, String itemId) {
        String path = EbookUtil.getThumbnailDirPath(context);
        File file;
        // Thumbnails are named "<titleId>.jpg" for a title cover and "<titleId>_<itemId>.jpg" for
        // an item. The title id is used unpadded here, e.g. 123 and "A01" give "123_A01.jpg".
        if (itemId != null && !itemId.equals("")) {
            file = new File(path + titleId + "_" + itemId + ".jpg");
        } else {
            file = new File(path + titleId + ".jpg");
        }
        // Existence alone is not enough; the file must also be readable by this process to count.
        return file.exists() && file.canRead();
    }

    /**
     * Convert titleId to string.
     */
    public static String formatTitleId(Long titleId) {
        // Ten-digit zero padding, matching the format the request and URI builders put in their
        // title_id fields.
        DecimalFormat format = new DecimalFormat("0000000000");
        return format.format(titleId);
    }

    /**
     * Get the files directory.
     */
    public static String getFilesDirPath(Context context) {
        // The trailing separator lets callers append file names directly.
        return context.getFilesDir() + File.separator;
    }

    /**
     * Get the thumbnail directory.
     */
    public static String getThumbnailDirPath(Context context) {
        // Resolves to "<filesDir>/files/thumbnail/" with a trailing separator, so the file names
        // built in thumbnailExists and getThumbnail are appended directly.
        return getFilesDirPath(context) + "files" + File.separator + "thumbnail" + File.separator;
    }

    /**
     * Returns true if a SIM card exists.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // A SIM counts only when its state is READY and a serial number can be read through the
        // cached getSimSerialNumber.
        boolean simCardExists = simState == TelephonyManager.SIM_STATE_READY && EbookUtil.getSimSerialNumber(context) != null;
        if (simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            return false;
        } else {
            return simCardExists;
        }
    }

    /**
     * Returns true if the airplane mode is on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting is read as 0, which means airplane mode is off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Get the cover thumbnail for the Title.
     *
     * @return Bitmap
     */
    public static Bitmap getThumbnail(Context context, Long titleId, String itemId) {
        EbookApplication application = (EbookApplication) context.getApplicationContext();

        Bitmap bitmap = null;

        String path = EbookUtil.getThumbnailDirPath(context);
        File file;
        // Same naming rule as thumbnailExists; a null or empty itemId selects the title-level
        // cover file.
        if (itemId == null || itemId.length() <= 0) {
            file = new File(path + titleId + ".jpg");
        } else {
            file = new File(path + titleId + "_" + itemId + ".jpg");
        }

        if (file.exists() && file.canRead()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding goes through the application's store object with default decode options.
            bitmap = application.getStore().decodeFile(file, options);
        }
        // The default thumbnail is used both when the file is missing or unreadable and when
        // decoding produced no bitmap.
        if (bitmap == null) {
            bitmap = application.getStore().getDefaultThumbnail(context);
        }
        return bitmap;
    }

    /**
     * ダウンロードデータの削除.<BR>
     *
     * @param content
     *            ContentItem
     * @param fileBasePath
     *            削除対象のパス
     * @return true/削除成功、false/削除失敗
     */
    public static boolean deleteDownloadedContent(Context context, ContentItem content, String fileBasePath) {
        // The item is marked not downloaded in memory and in the database before any files are
        // removed. The flag stays cleared even if the file deletion fails, and the return value
        // reflects only deleteFileTree.
        content.downloaded = false;
        ContentValues values = new ContentValues();
        values.put("is_downloaded", content.downloaded);
        EbookModel.updateById(context, ContentsContract.CONTENT_URI, content.id, values);

        return deleteFileTree(fileBasePath);
    }

    /**
     *
     * ディレクトリ配下をすべて削除
     */
    public static boolean deleteFileTree(String targetPath) {

        boolean rtn = false;

        File targetDir = new File(targetPath);
        if (targetDir != null && targetDir.exists()) {
            // An explicit stack is used instead of recursion so that deep trees do not grow the
            // call stack.
            Stack<File> stack = new Stack<File>();
            stack.push(targetDir);

            while (!stack.isEmpty()) {
                // The top entry is only peeked at, so a directory stays on the stack until its
                // children are gone. Example: for dir D holding file f, the stack goes [D], then
                // [D,f]; f is popped and deleted, then D is empty and is popped and deleted.
                File target = stack.lastElement();
                if (target.isDirectory()) {
                    File[] childFiles = target.listFiles();
                    if (childFiles.length > 0) {
                        for (File child : childFiles) {
                            stack.push(child);
                        }
                    } else {
                        target = stack.pop();
                        target.delete();
                    }
                } else {
                    target = stack.pop();
                    target.delete();
                }
            }
            // Returns true whenever the target existed, whatever the individual delete() calls
            // returned. It returns false only when the path did not exist.
            rtn = true;
        }

        return rtn;
    }

    /**
     * コンテンツオープン処理.<br>
     */
    public static void openContent(Activity activity, TitleInfo title, ContentItem content, Uri dataUri) {

        // Builds the viewer intent from the item's format, type and storage position.
        Intent intent = createViewerIntent(activity, content, dataUri);
        if (intent != null) {
            // コンテンツを開く
            activity.startActivityForResult(intent, 1000);
            activity.overridePendingTransition(R.anim.scale_up_make, R.anim.scale_up_none);
            // 既読を更新
            if (!content.sample) {
                // Sample items are never marked as read. For full items, the database write runs
                // on the model's decoder thread through ActivityRunnable rather than on the UI
                // thread.
                EbookModel.runOnDecoderThread(new ActivityRunnable(activity, content));
            }
        }
    }

    /**
     * Updates the in-memory flags first, then persists is_read and read_date. readDate is set
     * here, so it is non-null by the time saveRecentlyReadContent formats it.
     */
    static void markAsRead(Activity activity, ContentItem content) {
        // 読み込みフラグを更新
        content.read = true;
        content.readDate = new Date();
        ContentValues values = new ContentValues();
        values.put("is_read", true);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        // Uses the same "yyyy/MM/dd HH:mm:ss" pattern that saveRecentlyReadContent writes and
        // getRecentlyReadContentDate parses.
        values.put("read_date", sdf.format(content.readDate));
        EbookModel.updateById(activity, ContentsContract.CONTENT_URI, content.id, values);

        if (!content.sample) {
            saveRecentlyReadContent(activity, content);
        }
    }

    /**
     * コンテンツを開くためのIntentを生成
     */
    private static Intent createViewerIntent(Context context, ContentItem content, Uri dataUri) {

        // The title is looked up in the application cache. For a non-sample item the title must be
        // present, because its fields are read without a null check.
        EbookModel cache = ((EbookApplication) context.getApplicationContext()).getCache();
        TitleInfo title = cache.findTitleById(content.titleId);

        long bookType;
        String itemName;

        // A sample takes its book type and display name from the item itself. A full item uses the
        // title's book type and the name "<title> - <item>", e.g. "Saga - Vol 1".
        if (content.sample) {
            // サンプルであれば, コンテンツ種別を代入
            bookType = content.contentsType;
            itemName = content.contentName;
        } else {
            // サンプルでなければ, title.book_typeを代入
            bookType = title.bookType;
            String bookName = title.titleName + " - ";
            itemName = bookName + content.contentName;
        }
        // Content format 21 always forces book type 10, whichever branch above chose the type.
        if ((int) content.contentFormat == 21) {
            bookType = 10;
        }

        DebugLog.debug("Util", "[RIG] titleName : " + itemName);
        DebugLog.debug("Util", "[RIG] bookType : " + bookType);

        long contentFormat;
        // The viewer receives the format as an int extra; only the 10/11 download and content
        // combination is spelled out here.
        if (content.downloadFormat == 10 && content.contentFormat == 11) {
            contentFormat = 11;
        } else {
            contentFormat = content.contentFormat;
        }
        // Set the information to start the activity.
        Intent intent = new Intent();
        intent.putExtra("title_id", content.titleId);
        intent.putExtra(ExtraKeys.CONTENTS_ID, content.contentId);
        intent.putExtra(ExtraKeys.ITEM_NM, itemName);
        intent.putExtra(ExtraKeys.SAMPLE_FLG, content.sample);
        intent.putExtra(ExtraKeys.BOOK_FILE_NAME, content.fileName);
        intent.putExtra(ExtraKeys.BOOK_TYPE, bookType);
        intent.putExtra(ExtraKeys.CONTENT_FORMAT, (int) contentFormat);
        intent.putExtra(ExtraKeys.CONTENT_DOWNLOADED_POSITION, content.downloadedPosition);
        // UserID is stored encrypted in preferences and is decrypted before being handed to the
        // viewer.
        intent.putExtra("UserID",
                SessionCrypto.decryptToken(context, PreferenceStore.getString("UserID", null)));
        // Without an explicit Uri, the data points at the downloaded file: the folder for the
        // item's storage position followed by its file name.
        if (dataUri == null) {
            intent.setData(Uri.parse(getDownloadDir(context, content.downloadedPosition) + File.separator + content.fileName));
        } else {
            intent.setData(dataUri);
        }

        // コンテンツフォーマットによって起動viewerを振り分け
        switch ((int) content.contentFormat) {
        case 10:
        case 11:
        case 20:
        case 21:
            intent.setClass(context, ViewerActivity.class);
            break;
        case 30:
            intent.setClass(context, SharpXmdfActivity.class);
            break;
        case 40:
            intent.setClass(context, CallBs.class);
            intent.setAction(Intent.ACTION_VIEW);
            break;
        case 41:
            intent.setClass(context, BSActivity.class);
            break;
        default:
            break;
        }
        return intent;
    }

    /**
     * The id is cleared to an empty string and the date to null. getRecentlyReadContentDate then
     * returns null, while getRecentlyReadContentId returns "".
     */
    public static void clearRecentlyReadContent(Context context) {
        PreferenceStore.putString("recently_read_content", "");
        PreferenceStore.putString("recently_read_content_date", (String) null);
    }

    public static void saveRecentlyReadContent(Context context, ContentItem content) {
        if (content != null) {
            PreferenceStore.putString("recently_read_content", content.contentId);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
            // content.readDate must already be set, as markAsRead does; SimpleDateFormat.format
            // throws on a null date.
            PreferenceStore.putString("recently_read_content_date", sdf.format(content.readDate));
        }
    }

    public static String getRecentlyReadContentId(Context context) {
        // Returns null only if nothing was ever stored; after clearRecentlyReadContent it returns
        // "".
        String recentlyReadContentId = PreferenceStore.getString("recently_read_content", null);

        return recentlyReadContentId;
    }

    public static Date getRecentlyReadContentDate(Context context) {
        Date recentlyReadContentDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        String dateStr = PreferenceStore.getString("recently_read_content_date", null);
        try {
            // A missing value (null) and an unparseable value are both swallowed, and the method
            // returns null. The pattern must stay in step with saveRecentlyReadContent.
            recentlyReadContentDate = format.parse(dateStr);
        } catch (ParseException | NullPointerException ignore) {

        }
        return recentlyReadContentDate;
    }

    /**
     * 書棚ソート種の取得
     *
     *
     * @param context
     *            コンテキスト
     * @return int ソート種の文字列ID
     */
    public static int getSortTypeStringId(Context context) {

        // 本棚ソート種をpreferncesより取得
        int sortItem = PreferenceStore.getInt("SortType", 4);
        // 書棚ソート種をアットリビュート配列より取得
        TypedArray sortArray = context.getResources().obtainTypedArray(
                R.array.bookshlef_sort_types);
        // The preference stores a position in the bookshlef_sort_types array, not a string id; the
        // default position is 4. Example: stored 2 returns the resource id at index 2. An index
        // with no resource falls back to R.string.sort_date.
        int sortItemId = sortArray.getResourceId(sortItem, R.string.sort_date);
        // 配列を破棄
        sortArray.recycle();

        // The caller receives a string resource id, which saveSortType turns back into the stored
        // index.
        return sortItemId;
    }

    /**
     * 書棚ソート種の保存
     *
     *
     * @param context
     *            コンテキスト
     * @param sortType
     *            ソート種の文字列ID
     */
    public static void saveSortType(Context context, int sortType) {

        TypedArray sortArray = context.getResources().obtainTypedArray(
                R.array.bookshlef_sort_types);
        // Reverse lookup: scans the array for the entry whose resource id equals sortType and
        // stores that entry's index. If no entry matches, nothing is stored and the previous sort
        // stays.
        for (int arrayIndex = 0; arrayIndex < sortArray.length(); arrayIndex++) {
            int sortStringId = R.string.sort_date;
            sortStringId = sortArray.getResourceId(arrayIndex, sortStringId);
            // An entry without a resource also reads as R.string.sort_date, so passing that id
            // matches the first such slot.
            if (sortStringId == sortType) {
                PreferenceStore.putInt("SortType", arrayIndex);
                // 配列を破棄
                sortArray.recycle();
                break;
            }
        }

    }

    public static boolean isOnline(Context context) {
        // Mobile data counts as online when it is connected or still connecting.
        int dataState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDataState();
        boolean isOnline = dataState == TelephonyManager.DATA_CONNECTED;
        isOnline = isOnline ? true : (dataState == TelephonyManager.DATA_CONNECTING);
        if (!isOnline) {
            int wifiState = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState();
            // The Wi-Fi check only tests that the radio is enabled, not that it is joined to a
            // network.
            isOnline = (wifiState == WifiManager.WIFI_STATE_ENABLED);
        }
        return isOnline;
    }

    /**
     * Loads the json information into the database.
     */
    @SuppressLint("UseSparseArrays")
    public static Map importTitles(Context context, JSONArray array) {
        // Merges server titles into the shared cache and the database. It returns a map from title
        // id (a boxed long) to the list of content ids seen for that title.
        EbookModel cache = ((EbookApplication) context.getApplicationContext()).getCache();

        // Server dates use "yyyy-MM-dd HH:mm:ss" with dashes, unlike the slash format used for
        // read dates in preferences.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);

        int length = array.length();
        Map contentIds = new HashMap();
        // When the cache has no list yet, a new one is built here and installed by
        // setTitleInfoList after the loop.
        List titles = cache.getTitleInfoList();
        if (titles == null) {
            titles = new ArrayList();
        }

        for (int i = 0; i < length; i++) {
            try {
                List contents = new ArrayList();

                JSONObject object = array.getJSONObject(i);
                // An element that does not parse to a title is skipped and gets no entry in the
                // result map.
                TitleInfo title = TitleInfo.parseTitleInfo(object, sdf);
                if (title != null) {
                    long titleId = title.titleId;

                    TitleInfo titleToUpdate = cache.findTitleById(titleId);
                    // A new title is appended to the list and inserted. An existing title is
                    // updated in place with copyFrom and written back by id, so objects already
                    // held in the cache stay the same instances.
                    if (titleToUpdate == null) {
                        // This is a new title, just insert it.
                        titleToUpdate = title;
                        titles.add(titleToUpdate);
                        EbookModel.updateValues(context,
                            TitleContract.CONTENT_URI, titleToUpdate);
                    } else {
                        // Update the existing title
                        titleToUpdate.copyFrom(title);
                        ContentValues values = new ContentValues();
                        titleToUpdate.putId(values);
                        EbookModel.updateById(context,
                            TitleContract.CONTENT_URI, titleToUpdate.id, values);
                    }

                    // Every processed title, new or updated, is registered as pending with the
                    // cache.
                    cache.addPendingTitle(titleToUpdate);

                    // A missing "detail_info" throws JSONException. It is caught for this element
                    // only, after the title has already been saved, and the title then gets no
                    // entry in the result map.
                    JSONArray contentArray = object.getJSONArray("detail_info");
                    int size = contentArray.length();
                    for (int j = 0; j < size; j++) {
                        JSONObject jsonObject = (JSONObject) contentArray.get(j);

                        // Each item is parsed with the owning title's id and the constant 1.
                        ContentItem content = ContentItem.fromJson(jsonObject, sdf, titleToUpdate.titleId, 1);

                        if (titleToUpdate != null && content != null) {
                            ContentItem contentToUpdate = cache.findContentById(titleId,
                                    content.contentId);
                            // Items are matched by title id and content id. Unknown items are
                            // attached to the title and inserted; known ones are updated in place.
                            if (contentToUpdate == null) {
                                // This is a new content, just insert it.
                                contentToUpdate = content;
                                titleToUpdate.addItem(contentToUpdate);
                                EbookModel.updateValues(context, ContentsContract.CONTENT_URI,
                                        contentToUpdate);
                            } else {
                                // Update the existing content
                                contentToUpdate.copyFrom(content);
                                ContentValues values = new ContentValues();
                                contentToUpdate.putId(values);
                                EbookModel.updateById(context, ContentsContract.CONTENT_URI,
                                        contentToUpdate.id, values);
                            }
                        }
                        if (content != null) {
                            // Every parsed item id is recorded, whether it was inserted or
                            // updated.
                            contents.add(content.contentId);
                        }
                    }

                    // The long titleId is autoboxed, so callers must look up entries with Long
                    // keys.
                    contentIds.put(titleId, contents);
                }
            } catch (JSONException e) {
                Logger.logException(e);
            } finally {
                EbookProvider.debugEnabled = true;
            }
        }

        // Installs the list, which matters when a new one was created above.
        cache.setTitleInfoList(titles);
        return contentIds;
    }

    /**
     * 未取得のサムネイルをサーバーに要求し、タイトルに表紙画像を設定する
     */
    public static void requestThumbnails(Context context, EbookModel cache, List contentIds) {
        // Collects {title_id, item_id} requests for every cover that is missing on disk, then
        // sends them in batches.
        JSONArray jObjArray = new JSONArray();

        try {
            // Get a list of the thumbnails that need to be downloaded
            int size = contentIds.size();
            for (int i = 0; i < size; i++) {
                // Each element is cast to TitleInfo, so despite the parameter name the list must
                // hold titles.
                TitleInfo title = (TitleInfo) contentIds.get(i);
                // The title-level cover is checked with a null item id, and an empty item_id is
                // sent for it.
                if (!thumbnailExists(context, title.titleId, null)) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("title_id", formatTitleId(title.titleId));
                    jObj.put("item_id", "");
                    jObjArray.put(jObj);
                }
                if (title.getItems() != null) {
                    for (ContentItem contentInfo : (List<ContentItem>) title.getItems()) {
                        if (!thumbnailExists(context, title.titleId, contentInfo.contentId)) {
                            JSONObject jObj = new JSONObject();
                            jObj.put("title_id", formatTitleId(title.titleId));
                            jObj.put("item_id", contentInfo.contentId);
                            jObjArray.put(jObj);
                        }
                    }
                }
                // Sets the cover from whatever is on disk now, or the default image. Covers
                // downloaded later arrive through the callback set on each task.
                title.setCover(getThumbnail(context, title.titleId, null));
            }

            // Request the thumnails from the server
            int count = 0;
            int length = jObjArray.length();

            JSONArray jsonRequestArray = new JSONArray();
            // Sends requests in groups of up to 10. Example: 23 missing covers produce three tasks
            // of 10, 10 and 3.
            for (int i = 0; i < length; i++) {
                jsonRequestArray.put(jObjArray.get(i));
                count++;
                // The i == length - 1 test flushes the last partial group. With no missing covers
                // the loop never runs and no task is started.
                if (count == 10 || i == length - 1) {
                    Map params = new HashMap();
                    params.put("reqcoverlist", jsonRequestArray.toString());
                    ThumbnailDownload thumbnailCheckTask = new ThumbnailDownload(context);
                    thumbnailCheckTask.setParams(params);
                    // Mode 1 is the download mode of ThumbnailDownload, and the cache receives
                    // each task's callback.
                    thumbnailCheckTask.setMode(1); // Download Mode
                    thumbnailCheckTask.setCallback(cache);
                    EbookModel.runOnLoaderThread(thumbnailCheckTask);
                    // A fresh array is started so that the next batch does not resend entries.
                    jsonRequestArray = new JSONArray();
                    count = 0;
                }
            }
        } catch (JSONException ex) {
            Logger.logException(ex);
        }
    }

    /**
     * 内部ストレージと共有ディレクトリをチェックし、状態をセットする
     *
     * @param context
     *            コンテキスト
     * @param cache
     *            ebookモデル
     * @param isReGetTitleList
     *            title一覧再取得後作業かどうかのflag
     */
    public static void refreshDownloadStates(Context context, EbookModel cache,
            boolean forceUpdate, boolean isReGetTitleList) {
        // First marks every cached item as not downloaded at position 0, in memory only. The scan
        // below then writes is_downloaded and dl_position only for items whose files it finds.
        Iterator<TitleInfo> titles = cache.getTitleInfoList().iterator();
        while (titles.hasNext()) {
            TitleInfo title = titles.next();

            List<ContentItem> contentInfos = title.getItems();
            Iterator<ContentItem> it = contentInfos.iterator();
            while (it.hasNext()) {
                ContentItem contentInfo = it.next();
                contentInfo.downloaded = false;
                contentInfo.downloadedPosition = 0;
            }
        }

        // Internal storage is scanned before external storage. An item found in both places ends
        // up with the external position, because the later pass overwrites it.
        checkDownloadedFiles(context, cache, true); // 内部ストレージをチェック

        checkDownloadedFiles(context, cache, false); // 共有ディレクトリをチェック
        // The cover flow is reloaded after both passes, so it reflects the final states.
        cache.reloadCoverFlow(isReGetTitleList);
    }

    /**
     * 内部ストレージまたは共有ディレクトリをチェックし、状態をセットする
     * @param isCheckTestApk 内部ストレージをチェックする場合true
     */
    public static void checkDownloadedFiles(Context context, EbookModel cache,
                                           boolean isCheckTestApk) {

        String dlPath;
        String udePath;
        String udeBookPath;
        String bookPath;
        int dlPosition;
        int udeBookPosition;
        int udePosition;
        // Positions recorded per folder: internal user dir 1, internal shelf 4, internal base dir
        // 6, and for external storage 2, 5 and 7. These are the same codes getDownloadDir maps
        // back to folders.
        if (isCheckTestApk) { // 内部ストレージチェック
            dlPath = getInternalUserDir(context);
            bookPath = getInternalUserDir(context) + File.separator + AppConstants.SHELF_DIRECTORY;
            udePath = getInternalEncodedUserDir(context);
            udeBookPath = getInternalBaseDir(context);
            dlPosition = 1;
            udeBookPosition = 4;
            udePosition = 6;
        } else { // 共有ディレクトリチェック
            dlPath = getExternalUserDir(context);
            bookPath = getExternalUserDir(context) + File.separator + AppConstants.SHELF_DIRECTORY;
            udePath = getExternalEncodedUserDir(context);
            udeBookPath = getExternalBaseDir(context);
            dlPosition = 2;
            udeBookPosition = 5;
            udePosition = 7;
        }

        List<TitleInfo> titles = cache.getTitleInfoList();

        // ①udeフォルダの確認、移動
        if (udePath != null) {
            // The folder named after the Base64 user id is merged into the shelf folder under the
            // user dir before that folder is scanned.
            moveUdeDirectory(context, udePath, bookPath);
        }
        // ②ude保存先のファイルを確認
        if (udeBookPath != null) {
            File apkUdeDir = new File(udeBookPath);
            if (apkUdeDir != null && apkUdeDir.isDirectory()) {
                String[] apkUdeFileList = apkUdeDir.list();
                for (String fileName : apkUdeFileList) {
                    // Only files with AppConstants.FILE_EXTENSION are considered in each folder.
                    if (!fileName.endsWith(AppConstants.FILE_EXTENSION)) {
                        continue;
                    }
                    boolean changeCheckFlg = false;
                    Iterator<TitleInfo> ite = titles.iterator();
                    while (ite.hasNext()) {
                        TitleInfo title = ite.next();

                        List<ContentItem> contentInfos = title.getItems();
                        Iterator<ContentItem> it = contentInfos.iterator();
                        while (it.hasNext()) {
                            ContentItem contentInfo = it.next();
                            String itemId = contentInfo.contentId;
                            // 取得したファイル名に対応するコンテンツか
                            if (!fileName.startsWith(itemId) || contentInfo.contentsType != 1) {
                                continue;
                            }
                            // しおりファイル(.udt, .cop)を移動
                            if (contentInfo.contentFormat == 30 && moveBookmarkFiles(context, itemId) < 0) {
                                Toast.makeText(context, "bookmark convert err..", Toast.LENGTH_SHORT).show();
                            }

                            // Files found in the base or shelf folders are recorded with file
                            // version 1; files found in the user folder get version 2.
                            contentInfo.downloaded = true; // ダウンロード済み
                            contentInfo.downloadedPosition = udePosition;
                            contentInfo.fileVersion = 1; // ファイルバージョン

                            ContentValues values = new ContentValues();
                            values.put("is_downloaded", 1);
                            values.put("dl_position", udePosition);
                            values.put("file_version", 1);
                            EbookModel.updateById(context, ContentsContract.CONTENT_URI, contentInfo.id, values);
                            changeCheckFlg = true;
                            // Only the first matching item is updated; the flag then ends the
                            // outer title loop as well.
                            break;
                        }
                        if (changeCheckFlg) {
                            break;
                        }
                    }
                }
            }
        }

        // ③bookshelfのファイルを確認
        if (bookPath != null) {
            File apkBookDir = new File(bookPath);
            if (apkBookDir != null && apkBookDir.isDirectory()) {
                String[] apkBookFileList = apkBookDir.list();
                for (String fileName : apkBookFileList) {
                    if (!fileName.endsWith(AppConstants.FILE_EXTENSION)) {
                        continue;
                    }
                    boolean changeCheckFlg = false;
                    Iterator<TitleInfo> ite = titles.iterator();
                    while (ite.hasNext()) {
                        TitleInfo title = ite.next();

                        List<ContentItem> contentInfos = title.getItems();
                        Iterator<ContentItem> it = contentInfos.iterator();
                        while (it.hasNext()) {
                            ContentItem contentInfo = it.next();
                            String itemId = contentInfo.contentId;
                            // 取得したファイル名に対応するコンテンツか
                            if (!fileName.startsWith(itemId) || contentInfo.contentsType != 1) {
                                continue;
                            }
                            // しおりファイル(.udt, .cop)を移動
                            if (contentInfo.contentFormat == 30 && moveBookmarkFiles(context, itemId) < 0) {
                                Toast.makeText(context, "bookmark convert err..", Toast.LENGTH_SHORT).show();
                            }

                            contentInfo.downloaded = true; // ダウンロード済み
                            // Shelf files get the shelf position, 4 or 5.
                            contentInfo.downloadedPosition = udeBookPosition;
                            contentInfo.fileVersion = 1; // ファイルバージョン

                            ContentValues values = new ContentValues();
                            values.put("is_downloaded", 1);
                            values.put("dl_position", udeBookPosition);
                            values.put("file_version", 1);
                            EbookModel.updateById(
                                    context, ContentsContract.CONTENT_URI, contentInfo.id, values);
                            changeCheckFlg = true;
                            break;
                        }
                        if (changeCheckFlg) {
                            break;
                        }
                    }
                }
            }
        }

        // When external storage is unavailable, dlPath is "", and new File("") is not a directory,
        // so this pass is skipped.
        File apkDir = new File(dlPath);
        if (apkDir != null && apkDir.isDirectory()) {
        String[] apkFileList = apkDir.list();
            for (String fileName : apkFileList) {
                if (!fileName.endsWith(AppConstants.FILE_EXTENSION)) {
                    continue;
                }

                boolean fileFlg = false;
                Iterator<TitleInfo> ite = titles.iterator();
                while (ite.hasNext()) {
                    TitleInfo title = ite.next();

                    List<ContentItem> contentInfos = title.getItems();
                    Iterator<ContentItem> it = contentInfos.iterator();
                    while (it.hasNext()) {
                        ContentItem contentInfo = it.next();
                        String itemId = contentInfo.contentId;

                        // Only items with contentsType 1 can claim a file here.
                        if (contentInfo.contentsType != 1) {
                            continue;
                        }

                        // 取得したファイル名に対応するコンテンツか
                        if (fileName.startsWith(itemId)) {
                            fileFlg = true;
                            contentInfo.downloaded = true; // ダウンロード済み
                            contentInfo.downloadedPosition = dlPosition;
                            // Files in the user folder are recorded with file version 2 and the
                            // plain position, 1 or 2.
                            contentInfo.fileVersion = 2; // ファイルバージョン
                            ContentValues values = new ContentValues();
                            values.put("is_downloaded", 1);
                            values.put("dl_position", dlPosition);
                            values.put("file_version", 2);
                            EbookModel.updateById(
                                    context, ContentsContract.CONTENT_URI, contentInfo.id, values);
                            break;
                        }
                    }
                    if (fileFlg) {
                        // ファイルが存在した場合
                        break;
                    }
                }
                // Only in the user folder, a file with the extension that no type-1 item matches
                // is deleted. The base and shelf folders never lose files in this method.
                if (!fileFlg) {
                    // 対応するコンテンツがない場合は削除
                    File file = new File(dlPath + File.separator + fileName);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * udeフォルダを移動する.
     *
     * @param preUdPath 移動元
     * @param curUdPath 移動先
     * @return 0/成功 1/失敗
     */
    private static int moveUdeDirectory(Context context, String preUdPath, String curUdPath) {
        int ret = 0;

        File curDir = new File(curUdPath);
        File preDir = new File(preUdPath);

        // When the destination does not exist, the whole source folder is renamed in one step.
        // Otherwise the contents are merged file by file.
        try {
            // 新のUdeフォルダがない場合、フォルダを移動します。
            if (!curDir.exists()) {
                preDir.renameTo(curDir);
            } else { // 新の Ude/Bookshelfがある場合は、ファイルを1つずつ移動します。

                // A plain file occupying the destination name is deleted and replaced by a
                // directory.
                if (curDir.exists() && !curDir.isDirectory()) {
                    // 存在するけどフォルダではない場合。
                    curDir.delete();
                    curDir.mkdir();
                } else if (!curDir.exists()) {
                    // 存在しない場合
                    curDir.mkdir();
                }

                // 旧フォルダのファイル1つずつ、新へ移動
                if (preDir.isDirectory()) {
                    String[] preFiles = preDir.list();
                    for (String fileName : preFiles) {
                        File file = new File(preUdPath + File.separator
                                + fileName);
                        // newに同じファイル名があったら、フォルダからは削除。
                        File destFile = new File(curUdPath + File.separator
                                + fileName);
                        // When the same name already exists at the destination, the destination
                        // copy is kept and the source file is deleted.
                        if (destFile != null && destFile.exists()) {
                            file.delete();
                        } else if (file != null) {
                        // 移動OK
                            file.renameTo(destFile);
                        }
                    }
                }
                // 全部のファイルを移動して空になった場合、
                // udeフォルダを削除します。
                if (preDir.list().length == 0) {
                    preDir.delete();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            // Any exception yields 1. A failed renameTo returns false without throwing, so it
            // still reports 0.
            ret = 1;
        }
        return ret;

    }

    /**
     * itemIdの .udt, .cop を内部dirへ移動する
     */
    private static int moveBookmarkFiles(Context context, String itemId) {
        // Moves "<itemId>.udt" and "<itemId>.cop" from the internal shelf folder and the internal
        // base folder into the internal user folder. It always works on internal storage, even
        // when called during the external pass.
        File source = null;
        String dlPath = getInternalUserDir(context);  //内部dir
        String udePath = getInternalUserDir(context) + File.separator + AppConstants.SHELF_DIRECTORY; //内部ude
        String udeBookPath = getInternalBaseDir(context);  //内部ベースdir
        if (udePath != null) {
            File apkUdeDir = new File(udePath);
            if (apkUdeDir != null && apkUdeDir.isDirectory()) {
                source = new File(apkUdeDir.getAbsolutePath() + File.separator + itemId + ".udt");
                File destination = new File(dlPath + File.separator + itemId + ".udt");
                if (source != null && source.exists()) {
                    // 移動先に既に存在する場合は削除
                    if (destination != null && destination.exists()) {
                        // When a bookmark file already exists at the destination, the destination
                        // copy wins and the source copy is removed.
                        source.delete();
                    } else {
                        source.renameTo(destination);
                    }
                }

                source = new File(apkUdeDir.getAbsolutePath() + File.separator + itemId + ".cop");
                destination = new File(dlPath + File.separator + itemId + ".cop");
                if (source != null && source.exists()) {
                    // 移動先に既に存在する場合は削除
                    if (destination != null && destination.exists()) {
                        source.delete();
                    } else {
                        // 移動する
                        source.renameTo(destination);
                    }
                }
            }
        }

        if (udeBookPath != null) {
            File apkUdeDir = new File(udeBookPath);
            if (apkUdeDir != null && apkUdeDir.isDirectory()) {
                // Same move for files sitting in the base folder. If no user id is stored, the
                // user folder resolves to this same folder.
                source = new File(apkUdeDir.getAbsolutePath() + File.separator + itemId + ".udt");
                File destination = new File(dlPath + File.separator + itemId + ".udt");
                if (source != null && source.exists()) {
                    // 移動先に既に存在する場合は削除
                    if (destination != null && destination.exists()) {
                        source.delete();
                    } else {
                        source.renameTo(destination);
                    }
                }

                source = new File(apkUdeDir.getAbsolutePath() + File.separator + itemId + ".cop");
                destination = new File(dlPath + File.separator + itemId + ".cop");
                if (source != null && source.exists()) {
                    // 移動先に既に存在する場合は削除
                    if (destination != null && destination.exists()) {
                        source.delete();
                    } else {
                        // 移動する
                        source.renameTo(destination);
                    }
                }
            }
        }
        // Returns 0 whether or not any file was moved.
        return 0;
    }

    /**
     * 現在のアプリバージョンを取得する.
     * @return バージョンを返す
     */
    public static int getVersionCode(Context context) {
        // Returns -1 when the package cannot be found.
        int appVer = -1;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            appVer = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }

        return appVer;
    }

    public static String getUserId(Context context) {
        // Returns the stored value as is, without decrypting it, unlike getEncodedUserId. The user
        // folder names are built from this raw value.
        String userNo = PreferenceStore.getString("UserID", "");
        if (userNo.equals("")) {
            return "";
        }
        return userNo;
    }

    /**
     * 復号したUserIDをBase64エンコードする
     * @return Base64でエンコードした文字列
     */
    public static String getEncodedUserId(Context context) {
        // Decrypts the stored UserID, then Base64-encodes its default-charset bytes without line
        // breaks. Example: "123" encodes to "MTIz". This value names the encoded-user folders.
        String userNo = SessionCrypto.decryptToken(context, PreferenceStore.getString("UserID", ""));
        if (userNo.equals("")) {
            return "";
        }
        return Base64.encodeToString(userNo.getBytes(), Base64.NO_WRAP);
    }

    /**
     * 外部ストレージがReadWriteできるかをチェックするユーティリティ.
     * @return マウント状態
     */
    public static boolean isExternalStorageAvailable(Context context) {
        boolean checkState = false;
        String storageState = Environment.getExternalStorageState();
        // Storage must be mounted and the app's external files folder must resolve; either failing
        // gives false.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            if (context.getExternalFilesDir(null) != null) {
                checkState = true;
            }
        }
        return checkState;
    }

    /**
     * 内部ストレージの保存先ディレクトリの取得.<br>
     *
     * @return 保存先ディレクトリのstring
     */
    public static String getInternalUserDir(Context context) {
        String path = "";
        // Builds "<filesDir>/<userId>/" and creates that one level if needed. With no stored user
        // id, java.io.File collapses the double separator, so the result equals
        // getInternalBaseDir.
        StringBuilder builder = new StringBuilder(context.getFilesDir().getPath());
        builder.append(File.separator);
        builder.append(getUserId(context));
        builder.append(File.separator);
        File subPath = new File(builder.toString());
        if (!subPath.exists()) {
            subPath.mkdir();
        }
        // A trailing separator is added, so callers may append names directly.
        path = subPath.getPath().concat(File.separator);
        return path;
    }

    /**
     * Unlike getInternalUserDir, this never creates the folder. It returns null when the folder is
     * absent, which checkDownloadedFiles treats as nothing to migrate.
     */
    public static String getInternalEncodedUserDir(Context context) {
        String path = null;
        StringBuilder builder = new StringBuilder(context.getFilesDir().getPath());
        builder.append(File.separator);
        builder.append(getEncodedUserId(context));
        builder.append(File.separator);
        File subPath = new File(builder.toString());
        if (!subPath.exists()) {
            return path;
        }
        path = subPath.getPath().concat(File.separator);
        return path;
    }

    /**
     * Returns the app files folder with a trailing separator.
     */
    public static String getInternalBaseDir(Context context) {
        String path = "";
        StringBuilder builder = new StringBuilder(context.getFilesDir().getPath());
        builder.append(File.separator);
        File subPath = new File(builder.toString());
        if (!subPath.exists()) {
            subPath.mkdir();
        }
        path = subPath.getPath().concat(File.separator);
        return path;
    }

    /**
     * Returns "" when external storage is unavailable. Otherwise it returns the external
     * counterpart of getInternalUserDir, creating the folder if needed.
     */
    public static String getExternalUserDir(Context context) {
        String path = "";
        if (EbookUtil.isExternalStorageAvailable(context)) {
            String externalFilePath = context.getExternalFilesDir(null).getPath();
            if (externalFilePath == null) {
                // パスが取得できない場合
                return path;
            }

            StringBuilder builder = new StringBuilder(externalFilePath);
            builder.append(File.separator);
            builder.append(getUserId(context));
            builder.append(File.separator);
            File subPath = new File(builder.toString());
            if (!subPath.exists()) {
                subPath.mkdir();
            }
            path = subPath.getPath().concat(File.separator);
        }
        return path;
    }

    /**
     * Three outcomes: "" when storage is unavailable or the external files folder does not
     * resolve, null when the encoded-user folder does not exist, or the folder path with a
     * trailing separator.
     */
    public static String getExternalEncodedUserDir(Context context) {
        String path = null;
        if (EbookUtil.isExternalStorageAvailable(context)) {
            if (context.getExternalFilesDir(null) == null) {
                // パスが取得できない場合
                return "";
            }
            StringBuilder builder = new StringBuilder(context.getExternalFilesDir(null).getPath());
            builder.append(File.separator);
            builder.append(getEncodedUserId(context));
            builder.append(File.separator);
            File subPath = new File(builder.toString());
            if (!subPath.exists()) {
                return path;
            }
            path = subPath.getPath().concat(File.separator);
        } else {
            path = "";
        }
        return path;
    }

    /**
     * Returns "" when external storage is unavailable; otherwise the app's external files folder
     * with a trailing separator.
     */
    public static String getExternalBaseDir(Context context) {
        String path = "";
        if (EbookUtil.isExternalStorageAvailable(context)) {
            if (context.getExternalFilesDir(null) == null) {
                // パスが取得できない場合
                return path;
            }
            StringBuilder builder = new StringBuilder(context.getExternalFilesDir(null).getPath());
            builder.append(File.separator);
            File subPath = new File(builder.toString());
            if (!subPath.exists()) {
                subPath.mkdir();
            }
            path = subPath.getPath().concat(File.separator);
        }
        return path;
    }

    /**
     * 保存位置からディレクトリを取得.<br>
     *
     * @param context
     *            コンテキスト
     * @param downloadpoint
     *            保存位置
     * @return 保存先ディレクトリのstring
     */
    public static String getDownloadDir(Context context, int downloadpoint) {
        String udDirPath = null;
        // Maps a storage position to its folder: 1 and 3 give the internal user dir, 2 the
        // external user dir, 4 and 5 the shelf folder under each, 6 and 7 the base dirs. Anything
        // else, including 0 after a reset, gives null.
        switch (downloadpoint) {
        case 1:
        case 3:
            udDirPath = getInternalUserDir(context);
            break;
        case 2:
            udDirPath = getExternalUserDir(context);
            break;
        case 4:
            udDirPath = getInternalUserDir(context) + AppConstants.SHELF_DIRECTORY + File.separator;
            break;
        case 5:
            udDirPath = getExternalUserDir(context) + AppConstants.SHELF_DIRECTORY + File.separator;
            break;
        case 6:
            udDirPath = getInternalBaseDir(context);
            break;
        case 7:
            udDirPath = getExternalBaseDir(context);
            break;
        default:
            break;
        }
        return udDirPath;
    }

    /**
     * 保存位置から空容量を所得する。
     *
     * @param downloadPoint
     *            : 所得したい空容量の保存位置
     * @return 保存位置から所得したバイト数
     */
    public static long getAvailableBytes(Context context, int downloadPoint) {
        String path = null;
        // Only positions 1, 2 and 3 set a path. Callers should pass one of these, since StatFs is
        // built from path below.
        switch (downloadPoint) {
        case 1:
        case 3:
            path = context.getFilesDir().getPath();
            break;
        case 2:
            path = context.getExternalFilesDir(null).getPath();
            break;
        default:
            break;
        }

        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        int freeBlock = statFs.getAvailableBlocks();
        // freeBlock is widened to long before multiplying, so large volumes do not overflow int.
        // Example: 1,000,000 free blocks times 4096 bytes is 4,096,000,000, beyond the int range.
        return freeBlock * blockSize;
    }

    /**
     * ファイル削除
     *
     * @param context
     *            コンテキスト
     * @param downloadPoint
     *            保存位置
     * @param fileName
     *            ファイル名
     * @return true/成功 false/失敗
     */
    public static boolean deleteDownloadedFile(Context context, int downloadPoint, String fileName) {
        String udPath = null;
        File file = null;
        boolean result = false;

        // Position 0 means not downloaded, so nothing is deleted and false is returned. An
        // unmapped position also returns false, through the null folder.
        if (downloadPoint != 0) {
            // ファイル削除
            udPath = getDownloadDir(context, downloadPoint);
            if (udPath != null) {
                file = new File(udPath + File.separator + fileName);
                if (file.exists()) {
                    result = file.delete();
                }
            }
        }
        return result;
    }

    /**
     * <pre>
     * システムフォントから使用するフォントを選択して保存する
     *  Motoya LAntique を優先し、次に Droid Sans Japanese、
     *  どちらもなければ Droid Sans Fallback
     * </pre>
     *
     * @param context
     *            コンテキスト
     */
    public static void initDefaultFont(Context context) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Runs only once per install. After a font is stored, later calls return at once.
        if (sharedPref.contains("default_font")) {
            return;
        }

        final File fSystemFonts = new File("/system/fonts");
        String[] fontsList = fSystemFonts.list();
        // list() returns null when the system font folder cannot be read, and then nothing is
        // stored.
        if (fontsList == null) {
            return;
        }

        String fontDroid = null;
        String fontMotoya = null;
        String fontFallback = null;
        String saveFont = null;
        // Keeps the first file matching each pattern, and stops early once both the MTL and the
        // Droid Japanese fonts are found.
        for (int cnt = 0; cnt < fontsList.length; cnt++) {
            // fontMotoya
            if (fontMotoya == null && fontsList[cnt].startsWith("MTL")
                    && fontsList[cnt].endsWith(".ttf")) {
                fontMotoya = fontsList[cnt];
            }

            // fontDroid
            if (fontDroid == null && fontsList[cnt].startsWith("Droid")
                    && fontsList[cnt].endsWith("Japanese.ttf")) {
                fontDroid = fontsList[cnt];
            }

            // fontFallback
            if (fontFallback == null && fontsList[cnt].startsWith("Droid")
                    && fontsList[cnt].endsWith("Fallback.ttf")) {
                fontFallback = fontsList[cnt];
            }

            // 抜け
            if (fontMotoya != null && fontDroid != null) {
                break;
            }
        }
        // Preference order: an MTL font if present, else the Droid Japanese font, else the Droid
        // Fallback font. The four branches cover every combination of the first two.
        if (fontMotoya != null && fontDroid != null) {
            saveFont = fontMotoya;
        } else if (fontMotoya == null && fontDroid == null) {
            saveFont = fontFallback;
        } else if (fontMotoya != null) {
            saveFont = fontMotoya;
        } else {
            saveFont = fontDroid;
        }
        DebugLog.debug("Util", "[RIG] droid : " + fontDroid);
        DebugLog.debug("Util", "[RIG] motoya : " + fontMotoya);
        DebugLog.debug("Util", "[RIG] fallback : " + fontFallback);
        DebugLog.debug("Util", "[RIG] saveFont : " + saveFont);
        // commit() writes synchronously. If no font matched, saveFont is null; Android's editor
        // treats putString with null as a removal, so the next call searches again.
        sharedPref.edit().putString("default_font", saveFont).commit();
    }

    /**
     * 現在設定しているフォントを返す
     *
     * @param context
     *            コンテキスト
     * @return フォント名
     */
    public static String getDefaultFont(Context context) {
        final SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns null until initDefaultFont has stored a font.
        return sharedPref.getString("default_font", null);
    }

    /**
     * 指定したファイルを削除する.
     * 引数のFileがディレクトリならば
     * 配下のファイルも全て削除する
     */
    public static void deleteRecursive(File target) {
        // Depth-first: each directory's children are deleted before the directory itself, because
        // a non-empty directory cannot be deleted.
        if (target != null) {
            if (target.isDirectory()) {
                File[] childFiles = target.listFiles();
                for (File child : childFiles) {
                    deleteRecursive(child);
                }
                target.delete();
            } else if (target.exists()) {
                target.delete();
            }
        }
    }

    public static void applyOrientation(Activity activity) {
        // Only when system auto-rotate is "1" does the app's own preference matter. Otherwise the
        // activity follows the system with UNSPECIFIED.
        if (Settings.System.getString(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals(
                "1")) {
            // Defaults to 1 if the setting cannot be read as an int, so the app preference alone
            // decides.
            int apiAutoRotate = 1;
            try {
                apiAutoRotate = Settings.System.getInt(activity.getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                Logger.logException(e);
            }
            // Sensor rotation needs both the app preference, with true as its default, and the
            // system setting to be on.
            if (PreferenceStore.resolveAutoRotate(true) && apiAutoRotate != 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                // 指定された画面の向きをセット
                final int defaultValue = Build.VERSION.SDK_INT > 9
                        && EbookApplication.isLargeScreen() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // Uses the orientation saved by lockOrientation. With nothing saved, large screens
                // on API levels above 9 get landscape and other devices portrait.
                int rot = PreferenceStore.getInt("locked_orientation", defaultValue);
                activity.setRequestedOrientation(rot);
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Get this activity's Rotate status.
     *
     * @return 0, 1, 8, 9, 5
     */
    @TargetApi(9)
    public static int getCurrentOrientation(Activity activity) {
        Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        int rotateNo = d.getRotation();
        // A square display is treated as landscape. An unrecognised rotation value returns
        // NOSENSOR.
        boolean isPortrait = height > width;

        if (isPortrait) {
            // 縦長の場合
            switch (rotateNo) {
            case Surface.ROTATION_0:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

            case Surface.ROTATION_90:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;

            case Surface.ROTATION_180:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;

            case Surface.ROTATION_270:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

            default:
                break;
            }
        } else {
            // 横長の場合
            switch (rotateNo) {
            case Surface.ROTATION_0:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case Surface.ROTATION_90:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case Surface.ROTATION_180:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;

            case Surface.ROTATION_270:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;

            default:
                break;
            }
        }

        return screenOrientation;

    }

    /**
     * 画面方向(横縦)を変更した場合、PreferenceStoreへ保存する.
     *
     * @param isLock ロック状態(true)/アンロック状態(false)
     */
    public static void lockOrientation(Activity activity, boolean isLock) {
        // The current orientation is saved only when isLock is false. applyOrientation then runs
        // in both cases, so the saved value takes effect at once.
        if (!isLock) {
            int rot = getCurrentOrientation(activity);
            PreferenceStore.putInt("locked_orientation", rot);
        }
        applyOrientation(activity);
    }

    /**
     * Request the url for downloading.
     */
    public static String requestDownloadUrl(Context context, ContentItem content) throws ResponseErrorException {
        // Params used by both calls
        Map params = new HashMap();
        // The parameters of the second request: the ten-digit title id, the item id, and
        // sample_flg "1" or "0".
        params.put("title_id", new DecimalFormat("0000000000").format(content.titleId));
        params.put("item_id", content.contentId);
        if (content.sample) {
            params.put("sample_flg", "1");
        } else {
            params.put("sample_flg", "0");
        }

        ResponseErrorException error = null;
        String urlStr = null;

        try {
            // Notify the API that download complete.
            Map completeRequest = new HashMap();
            // First reports the download as complete to the API. Its response is ignored, but a
            // failure here skips the URL request, since both calls share one try block.
            String url = ApiUrls.buildUrl(context, R.string.api_download_complete);

            completeRequest.put("uri", url);
            completeRequest.put("title_id", EbookUtil.formatTitleId(Long.valueOf(content.titleId)));
            completeRequest.put("item_id", content.contentId);
            completeRequest.put(ExtraKeys.BOOK_FORMAT_ID, String.valueOf(content.contentFormat));
            completeRequest.put(ExtraKeys.SAMPLE_FLG, content.sample ? "1" : "0");

            RequestHelper.postRequest(completeRequest, false, context);

            // Call the API to get the URL to download from.
            url = ApiUrls.buildUrl(context, R.string.api_download_bsurl);

            Map request = new HashMap();
            request.put("uri", url);
            request.putAll(params);

            // inject imei with request.
            request.put("imei", getImei(context));

            String response = RequestHelper.postRequest(request, context);
            // The response is parsed as "key = value" lines. A missing dl_url key returns null
            // rather than an error.
            Map map1 = EbookUtil.parseParams(response);
            if (map1.containsKey("dl_url")) {
                urlStr = (String) map1.get("dl_url");
            }
        } catch (ResponseErrorException e) {
            // A ResponseErrorException is passed on with its own code.
            Logger.logException(e);
            error = e;
        } catch (Exception e) {
            Logger.logException(e);
            // Any other failure becomes code 701 when airplane mode is on and 403 otherwise.
            if (EbookUtil.isAirplaneModeOn(context)) {
                error = new ResponseErrorException(Integer.toString(701));
            } else {
                error = new ResponseErrorException(Integer.toString(403));
            }
        }

        if (error != null) {
            // Code 400 is rethrown as 700. Traced through getDialogTypeForCode, 700 maps to dialog
            // 9 (download failed), 701 to dialog 4 and 403 to dialog 7.
            if (error.getMessage().equals(String.valueOf(400))) {
                String errorCode = String.valueOf(700);
                throw new ResponseErrorException(errorCode);
            }
            throw error;
        }

        return urlStr;
    }

    /**
     * Gets the files in the shelf directory and the files directory whose extension is not excluded.
     * Files in the files directory that duplicate a shelf file are deleted.
     *
     * @return List of books
     */
    public static List getShelfFiles(Context context) {
        // Keys in BookExtensionMap are the extensions to leave out; only files whose extension,
        // with its dot, is absent from it are returned.
        Map extensions = new BookExtensionMap();

        List<File> regularFiles = new ArrayList<File>();
        // Shelf files are collected first, so they take precedence over same-named files in the
        // files folder.
        String udeShelfPath = getInternalUserDir(context) + File.separator + AppConstants.SHELF_DIRECTORY;
        File shelf = null;
        if (udeShelfPath != null) {
            shelf = new File(udeShelfPath);
            int dupFile = 0;
            try {
                if (shelf.isDirectory()) {
                    File file1;
                    String[] files1 = shelf.list();
                    for (int i = 0; i < files1.length; i++) {
                        file1 = new File(shelf, files1[i]);

                        if (file1.isFile()) {
                            String filePath = file1.getName();
                            int dotPosition = filePath.lastIndexOf(".");
                            // The shelf scan accepts a dot at index 0, such as ".abc". The
                            // files-folder scan below requires a name before the dot.
                            if (dotPosition >= 0) {
                                // The extension includes the dot, e.g. "book.abc" gives ".abc".
                                String filePathExt = filePath.substring(dotPosition,
                                        filePath.length());

                                if (!extensions.containsKey(filePathExt)) {
                                    regularFiles.add(file1);
                                }
                            }
                        }
                    }
                }

                // Records how many shelf files there are, so isDuplicate compares only against
                // shelf files and not against files added from the files folder.
                dupFile = regularFiles.size();
                // files directory
                shelf = new File(getFilesDirPath( context));
                if (shelf.isDirectory()) {
                    String[] files1 = shelf.list();
                    for (int i = 0; i < files1.length; i++) {
                        File file1 = new File(shelf, files1[i]);

                        if (file1.isFile()) {
                            String filePath = file1.getName();
                            int dotPosition = filePath.lastIndexOf(".");
                            if (dotPosition > 0) {
                                String filePathExt = filePath.substring(dotPosition, filePath.length());

                                if (!extensions.containsKey(filePathExt)) {
                                    // 重複ファイルを事前にチェック
                                    if (isDuplicate(regularFiles, dupFile, file1)) {
                                        // 重複しているときは削除
                                        file1.delete();
                                    } else {
                                        regularFiles.add(file1);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception is logged, and whatever was collected so far is returned.
                Logger.logException(ex);
            }
        }

        for (File file : regularFiles) {
            DebugLog.verbose("Util", file.getPath());
        }

        return regularFiles;
    }

    private static boolean isDuplicate(List regularFiles, int dupFile, File file1) {
        String filePath1 = file1.getName();
        // lastIndexOf of the file's own name is 0, so this is the name before its last dot.
        // Example: "abc.epub" gives "abc". The name must contain a dot, which getShelfFiles
        // guarantees.
        String target = filePath1.substring(filePath1.lastIndexOf(file1.getName()),
                filePath1.lastIndexOf("."));

        // Only the first dupFile entries, the shelf files, are compared. Example: "abc.x" in the
        // files folder duplicates "abc.y" on the shelf.
        for (int idx = 0; idx < dupFile; idx++) {
            File scanKey = (File) regularFiles.get(idx);
            String scanKeyStr = scanKey.getName();
            String scanKeyPath = scanKeyStr.substring(
                    scanKeyStr.lastIndexOf(scanKey.getName()), scanKeyStr.lastIndexOf("."));

            if (target.equals(scanKeyPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the cache files matching the given name.
     */
    public static File[] listCacheFiles(Context context, String prefix) {
        File cache = new File(context.getCacheDir().getAbsolutePath());

        // File.listFiles returns null when the cache path is not a readable directory.
        return cache.listFiles(new ContainsNameFilter(prefix));
    }

    /**
     * Move files between the cache directory and the internal directory.
     */
    public static void moveFiles(Context context, String prefix, String ext, boolean moveToInternal) {
        String dest;
        String src;
        // moveToInternal selects the direction between the cache folder and the internal user
        // folder.
        if (moveToInternal) {
            dest = getInternalUserDir(context);
            src = context.getCacheDir().getAbsolutePath();
        } else {
            dest = context.getCacheDir().getAbsolutePath();
            src = getInternalUserDir(context);
        }

        File srcDirectory = new File(src);
        if (srcDirectory.isDirectory()) {
            File[] files = srcDirectory.listFiles(new NameExtensionFilter(prefix, ext));
            for (File file : files) {
                String fileName = file.getName();
                File srcFile = new File(srcDirectory.getAbsolutePath()
                        + File.separator + fileName);
                if (srcFile == null || !srcFile.exists()) {
                    continue;
                }

                File destFile = new File(dest + File.separator + fileName);
                // An existing destination file is deleted before the move.
                if (destFile != null && destFile.exists()) {
                    // 移動先に既に存在する場合は削除
                    destFile.delete();
                }

                // Moving into internal storage copies, so the cache file remains. Moving out
                // renames, so the internal file leaves its folder.
                if (moveToInternal) {
                    copyFile(srcFile, destFile);
                } else {
                    srcFile.renameTo(destFile);
                }
            }
        }
    }

    private static void copyFile(File srcFile, File destFile) {

        FileInputStream fis;
        BufferedInputStream bis = null;
        FileOutputStream fos;
        BufferedOutputStream bos = null;

        // A missing source returns without doing anything.
        if (srcFile == null || !srcFile.exists())
        {
            return;
        }

        if (destFile != null && destFile.exists())
        {
            // コピー先に既に存在する場合は削除
            destFile.delete();
        }

        try
        {
            fis = new FileInputStream(srcFile);
            bis = new BufferedInputStream(fis);
            fos = new FileOutputStream(destFile);
            bos = new BufferedOutputStream(fos);

            // Copies in 4 KB chunks and flushes after each chunk.
            byte[] buff = new byte[4096];
            int readCount;
            while (true)
            {
                readCount = bis.read(buff);
                if (readCount == -1)
                {
                    break;
                }
                bos.write(buff, 0, readCount);
                bos.flush();
            }

            // Closes in the normal path; the finally block closes again so the streams are
            // released when an exception interrupts the copy.
            if (bis != null)
            {
                bis.close();
            }
            if (bos != null)
            {
                bos.close();
            }

        }
        catch (Exception e)
        {
            // Errors are only logged, and the caller receives no sign of failure.
            Logger.logException(e);
            return;
        }
        finally
        {
            try
            {
                if (bis != null)
                {
                    bis.close();
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
            try
            {
                if (bos != null)
                {
                    bos.close();
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        return;
    }

    /**
     * 個数をカウントアップした状態でitemIDを返す
     */
    public static String incrementItemId(String itemId) {
        if (itemId != null && !itemId.equals("")) {
            // Treats the last four characters as a decimal counter. Example: "ABC0012" becomes
            // "ABC0013", and "X9999" becomes "X10000", because %04d only sets a minimum width. The
            // id needs at least four characters and a numeric suffix, or substring or parseInt
            // throws.
            String idString = itemId.substring(itemId.length() - 4);
            itemId = itemId.substring(0, itemId.length() - 4)
                    + String.format("%04d", Integer.parseInt(idString) + 1);
        }
        return itemId;
    }

    /**
     * タイトル詳細のURLを作成する(utm付与)
     */
    public static Uri getTitleDetailUri(Context context, Long titleId) {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());
        // Same as getDetailUri but with only the title_id path parameter.
        uriBuilder.path(context.getString(jp.co.ixvano.ebook.R.string.detail));

        HashMap<String, String> params = new HashMap<String, String>();
        DecimalFormat format = new DecimalFormat("0000000000");
        params.put("title_id", format.format(titleId));
        uriBuilder = EbookUtil.appendPathParams(uriBuilder, params);

        uriBuilder = EbookUtil.appendSessionParams(context, uriBuilder);
        uriBuilder = EbookUtil.appendUtmParams(context, uriBuilder);// UTM付与
        return uriBuilder.build();
    }

    /**
     * エラーコードから表示するダイアログ種別を取得する.
     */
    public static int getDialogTypeForError(Throwable e) {
        int errorCode = -1;
        try {
            // A non-numeric or null message makes parseInt throw NumberFormatException. That
            // leaves -1, which getDialogTypeForCode maps to -1.
            errorCode = Integer.parseInt(e.getMessage());
        } catch (NumberFormatException ex) {
            Logger.logException(ex);
        }
        return getDialogTypeForCode(errorCode);
    }

    public static int getDialogTypeForCode(int errorCode) {
        int dialogType;
        // Example: 403 gives 7 (network error) and 401 gives 10 (maintenance). Codes without a
        // case give -1.
        switch (errorCode) {
        case 0:
            dialogType = 0;
            break;
        case 100:
            dialogType = 6;
            break;
        case 103:
            dialogType = 18;
            break;
        case 400:
        case 403:
        case 408:
            dialogType = 7;
            break;
        case 401:
        case 405:
            dialogType = 10;
            break;
        case 404:
            dialogType = 5;
            break;
        case 450:
            dialogType = 8;
            break;
        case 700:
            dialogType = 9;
            break;
        case 701:
            dialogType = 4;
            break;
        case 704:
            dialogType = 13;
            break;
        case 801:
            dialogType = 19;
            break;
        default:
            dialogType = -1;
            break;
        }
        return dialogType;
    }

    /**
     * ダイアログ種別からエラーダイアログを生成する.
     */
    public static CustomDialog createErrorDialog(Context context, int dialogType, String extraText,
            int requestCode, boolean forceClose) {
        // Builds the argument Bundle that CustomDialog reads. The positive button defaults to OK,
        // and the negative button appears only when a case sets one.
        CustomDialog dialog = new CustomDialog();
        Bundle bundle = new Bundle();
        Bundle extraBundle = new Bundle();
        int linkTextId = -1;
        String linkUrl = null;
        int titleId;
        int positiveId = R.string.ok;
        int messageId;
        int negativeId = -1;
        // Any type without a case, including -1, gets the generic error title and the
        // page_error_unknown_domain message.
        switch (dialogType) {
        case 1:
            titleId = R.string.warning;
            messageId = R.string.error_content_fail;
            positiveId = R.string.dialog_delete_and_download_again;
            negativeId = R.string.cancel;
            break;
        case 3:
            titleId = R.string.warning;
            messageId = R.string.error_no_sim_card;
            break;
        case 4:
            titleId = R.string.warning;
            messageId = R.string.error_airplane_mode;
            break;
        case 5:
        case 12:
            titleId = R.string.warning;
            // The message names the other device class: large screens get the smartphone-only
            // message. A link to the device list goes with it.
            messageId = EbookApplication.isLargeScreen() ? R.string.error_smartphone_only_content
                    : R.string.error_tablet_only_content;
            linkUrl = getDeviceListUri(context).toString();
            linkTextId = R.string.check_available_devices;
            break;
        case 7:
            titleId = R.string.error;
            messageId = R.string.error_network_fail;
            break;
        case 8:
        case 13:
            titleId = R.string.error;
            messageId = R.string.error_server_fail;
            break;
        case 9:
            titleId = R.string.error;
            messageId = R.string.error_download_fail;
            break;
        case 10:
            titleId = R.string.warning;
            linkTextId = R.string.detail_info;
            linkUrl = getTopUri(context).toString();
            // With forceClose, the maintenance dialog also carries the finish flag.
            if (forceClose) {
                bundle.putBoolean(ExtraKeys.DIALOG_MAINTENANCE_FINISH, true);
            }
            messageId = R.string.error_maintenance;
            break;
        case 14:
            titleId = R.string.error_imei_limit_over_title;
            messageId = R.string.error_imei_limit_over;
            break;
        case 15:
            titleId = R.string.error;
            // Type 15 picks its message from the current state: airplane mode first, then server
            // failure if a network exists, otherwise network failure.
            if (isAirplaneModeOn(context)) {
                messageId = R.string.error_airplane_mode;
            } else if (isNetworkConnected(context)) {
                messageId = R.string.error_server_fail;
            } else {
                messageId = R.string.error_network_fail;
            }
            break;
        case 16:
            titleId = R.string.error;
            messageId = R.string.error_auth_time;
            break;
        case 17:
            titleId = R.string.warning;
            messageId = R.string.error_cannot_login_while_downloading;
            break;
        case 18:
            titleId = R.string.error;
            linkTextId = R.string.supported_devices;
            linkUrl = getDeviceListUri(context).toString();
            messageId = R.string.error_obtain_imei_fail;
            break;
        case 19:
            titleId = R.string.error;
            messageId = R.string.error_change_device;
            break;
        case 20:
            titleId = R.string.warning;
            extraBundle.putBoolean(ExtraKeys.DIALOG_CANNOT_DOWNLOAD, true);
            messageId = R.string.dialog_download_can_not_download;
            break;
        case 21:
            titleId = R.string.error;
            messageId = R.string.error_sync_fail;
            break;
        case 22:
        case 23:
            titleId = R.string.warning;
            messageId = R.string.dialog_storage_capacity_check;
            break;
        default:
            titleId = R.string.error;
            messageId = R.string.page_error_unknown_domain;
            break;
        }
        bundle.putInt(ExtraKeys.DIALOG_TITLE, titleId);
        bundle.putInt(ExtraKeys.DIALOG_MESSAGE, messageId);
        bundle.putInt(ExtraKeys.DIALOG_POSITIVE_BUTTON, positiveId);
        // The extra bundle is attached only when a case filled it, which only type 20 does.
        if (!extraBundle.isEmpty()) {
            bundle.putBundle(ExtraKeys.DIALOG_EXTRA_BUNDLE, extraBundle);
        }
        // Only type 1 sets a negative button, so only that dialog has two buttons.
        if (negativeId >= 0) {
            bundle.putInt(ExtraKeys.DIALOG_NEGATIVE_BUTTON, negativeId);
        }
        // forceClose sets request code 999. The extraText block runs afterwards and overrides it:
        // with extraText "x" and requestCode -1 the result is 900, and requestCode 5 stays 5.
        if (forceClose) {
            bundle.putInt(ExtraKeys.DIALOG_REQUEST_CODE, 999);
        }
        if (extraText != null) {
            bundle.putString(ExtraKeys.DIALOG_EXTRA_TEXT, extraText);
            if (requestCode > 0) {
                bundle.putInt(ExtraKeys.DIALOG_REQUEST_CODE, requestCode);
            } else {
                bundle.putInt(ExtraKeys.DIALOG_REQUEST_CODE, 900);
            }
        }
        // The link text is sent only when a case set one, and the URL only alongside it.
        if (linkTextId > 0) {
            bundle.putInt(ExtraKeys.DIALOG_LINK_TEXT, linkTextId);
            if (linkUrl != null) {
                bundle.putString(ExtraKeys.DIALOG_LINK_URL, linkUrl);
            }
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * アプリストアの情報を取得する.
     *
     * @return 取得結果、失敗時はnull
     */
    public static Map requestAppStoreInfo(Context context) {
        Map map;
        try {
            // Posts the store-info request, with launchflg "1" and this app's package name.
            Map request = new HashMap();
            request.put("uri", ApiUrls.buildUrl(context, R.string.api_appstore_uri));
            request.put("launchflg", "1");
            request.put("pkg_nm", context.getPackageName());
            map = RequestHelper.postForResponseMap(request);
            if (map != null) {
                if (map.containsKey("error_code")) {
                    String errorCode = (String) map.get("error_code");
                    // error_code "000" and "100" both count as success and return the map. Any
                    // other error code returns null.
                    if (errorCode.equals("000") || errorCode.equals("100")) {
                        return map;
                    }
                    if (!errorCode.equals("100")) {
                        DebugLog.debug("DOWN_URL", "error code:" + errorCode);
                        return null;
                    }
                } else if (map.containsKey("Result") && ((String) map.get("Result")).equals("OK")) {
                    return map;
                }
                map = null;
            }
        } catch (Exception e) {
            DebugLog.debug("DOWN_URL", "Exception:" + e.getMessage());
            Logger.logException(e);
            // Exceptions are logged and turned into a null result.
            map = null;
        }
        return map;
    }

    private static Uri.Builder appendPathParams(Uri.Builder src, HashMap<String, String> params) {

        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(
                params.entrySet());
        // Sorting with ReverseKeyComparator keeps the segment order fixed instead of depending on
        // HashMap iteration. Each entry adds a key segment then a value segment, both encoded by
        // Uri.Builder.
        Collections.sort(entries, new ReverseKeyComparator());
        for (Map.Entry<String, String> entry : entries) {
            src.appendPath(entry.getKey());
            src.appendPath(entry.getValue());
        }
        return src;
    }

    public static Uri.Builder appendSessionParams(Context context, Uri.Builder uriBuilder) {
        // seed and type are independent random integers from 0 to 999, e.g. Math.random() = 0.4567
        // gives 456. Both appear in the query and are passed to the encryption, so the server can
        // read the data parameter.
        int seed = (int) (Math.random() * 1000);
        int type = (int) (Math.random() * 1000);
        uriBuilder.appendQueryParameter("seed", String.valueOf(seed));
        uriBuilder.appendQueryParameter("type", String.valueOf(type));

        // data
        UserSession userSession = new UserSession();
        // SessionID and UserID are stored encrypted. They are decrypted here, then encrypted again
        // into the data parameter with this request's type and seed.
        String sessionID = PreferenceStore.getString("SessionID", "");
        sessionID = SessionCrypto.decryptToken(context, sessionID);
        userSession.setSessionId(sessionID);
        String userID = PreferenceStore.getString("UserID", "");
        userID = SessionCrypto.decryptToken(context, userID);
        userSession.setUserNo(userID);

        // encrypt
        String encryptToken = SessionCrypto.encryptUserSession(userSession, type, seed);
        uriBuilder.appendQueryParameter("data", encryptToken);

        // The stored flag preference is sent as is, and is "" when unset.
        uriBuilder.appendQueryParameter("docomoIdFlg",
                PreferenceStore.getString("docomoIdFlg", ""));
        return uriBuilder;
    }

    private static Uri.Builder appendUtmParams(Context context, Uri.Builder uriBuilder) {
        uriBuilder.appendQueryParameter("utm_source",
                context.getString(jp.co.ixvano.ebook.R.string.utm_source));
        uriBuilder.appendQueryParameter("utm_medium",
                context.getString(jp.co.ixvano.ebook.R.string.utm_medium));
        uriBuilder.appendQueryParameter("utm_campaign",
                context.getString(jp.co.ixvano.ebook.R.string.utm_campaign));
        return uriBuilder;
    }

    /**
     * Differs from appendUtmParams only in using the utm_source2 resource.
     */
    private static Uri.Builder appendTipsUtmParams(Context context, Uri.Builder uriBuilder) {
        uriBuilder.appendQueryParameter("utm_source",
                context.getString(jp.co.ixvano.ebook.R.string.utm_source2));
        uriBuilder.appendQueryParameter("utm_medium",
                context.getString(jp.co.ixvano.ebook.R.string.utm_medium));
        uriBuilder.appendQueryParameter("utm_campaign",
                context.getString(jp.co.ixvano.ebook.R.string.utm_campaign));
        return uriBuilder;
    }

    public static Uri getTipsAndTricksUri(Context context) {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());
        uriBuilder.path(context.getString(jp.co.ixvano.ebook.R.string.tips_and_tricks));

        // Session parameters, then the tips-specific UTM set.
        uriBuilder = EbookUtil.appendTipsUtmParams(context, EbookUtil.appendSessionParams(context, uriBuilder));// UTM付与
        return uriBuilder.build();
    }

    public static Uri getDeviceListUri(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());
        // Used by the error dialogs of types 5, 12 and 18 as their link target.
        uriBuilder.path(context.getString(jp.co.ixvano.ebook.R.string.device_list));

        uriBuilder = EbookUtil.appendUtmParams(context, EbookUtil.appendSessionParams(context, uriBuilder));// UTM付与
        return uriBuilder.build();
    }

    public static Uri getNewcomerInformationUri(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());
        uriBuilder.path(context.getString(jp.co.ixvano.ebook.R.string.information_newcommer));

        uriBuilder = EbookUtil.appendUtmParams(context, EbookUtil.appendSessionParams(context, uriBuilder));// UTM付与
        return uriBuilder.build();
    }

    public static Uri getFaqUri(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());

        // The literal path "faq" is used instead of a resource. The fragment is set after the
        // query, so it ends the built URI.
        uriBuilder.path("faq");
        uriBuilder = EbookUtil.appendUtmParams(context, EbookUtil.appendSessionParams(context, uriBuilder));

        uriBuilder.fragment("faq00005");

        return uriBuilder.build();
    }

    /**
     * メンテナンスページのURI(http)を生成.
     */
    public static Uri getMaintenanceUri(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        // The maintenance URIs carry no session or UTM parameters; this one and
        // getMaintenanceHttpsUri differ only in scheme.
        uriBuilder.scheme("http");
        uriBuilder.authority(new O().getFourthString());
        uriBuilder.path(context.getString(R.string.maintenance_path));
        return uriBuilder.build();
    }

    /**
     * メンテナンスページのURI(https)を生成.
     */
    public static Uri getMaintenanceHttpsUri(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(new O().getFourthString());
        uriBuilder.path(context.getString(R.string.maintenance_path));
        return uriBuilder.build();
    }

    /**
     * テキストを最大長で切り詰めるユーティリティ.
     */
    public static String truncateText(Context context, String content) {
        final int maxLength = context.getResources().getInteger(
                R.integer.textview_max_length);
        // Cuts to maxLength characters with no ellipsis. Example: with a maximum of 10,
        // "abcdefghijkl" becomes "abcdefghij". Null and short strings are returned unchanged.
        if (content != null && content.length() > maxLength) {
            StringBuffer builder = new StringBuffer(maxLength)
                    .append(content.substring(0, maxLength));
            return builder.toString();
        }
        return content;
    }

    /**
     * 保存先の空き容量を取得する
     * @return 容量
     */
    public static long getAvailableDataBytes() {
        // Measures the data partition, not the app's folder. The long block count widens the
        // product to long.
        android.os.StatFs stat = new android.os.StatFs(Environment.getDataDirectory().getPath());
        stat.restat(Environment.getDataDirectory().getPath());
        long blocks = stat.getAvailableBlocks();
        return (stat.getBlockSize() * blocks);
    }

    /**
     * 画面密度に応じたサイズを返す.
     */
    public static final float getScaledIconSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // Returns a fixed size per density bucket. Example: 420 dpi falls in the 320 bucket and
        // gives 50. Densities below 120 get 25, the medium size.
        if (displayMetrics.densityDpi >= 480) { // XXHIGH
            return  75f;
        } else if (displayMetrics.densityDpi >= 320) { //XHIGH
            return  50f;
        } else  if (displayMetrics.densityDpi >= 240) { // HIGH
            return  38f;
        } else  if (displayMetrics.densityDpi >= 160) { // MEDIUM
            return  25f;
            } else  if (displayMetrics.densityDpi >= 120) { // LOW
            return  19f;
        } else {
            return  25f;
        }
    }

    /**
     * IMEIの取得
     *
     * 端末のImeiが14桁でかえってくる場合があるので、15桁に補正する.
     */
    public static String getImei(Context context) {
        // The device id is read only once. If it is null, a fixed 15-digit string is used, so
        // later calls never see null.
        if (imei == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (imei == null) {
                imei = "123456789012345";
            }
        }

        // 15桁でない場合の補正
        if (imei.length() != 15) {
            DebugLog.verbose("Util", "この端末はIMEI又はMEIDが14桁で帰ってくる為、15桁に保管して扱います。IMEIの確認方法は電話番号に「*#06#」を入力。（"
                    + imei + "）");
            imei = org.apache.commons.lang.StringUtils.leftPad(imei, 15, "0");
        }

        return imei;
    }

    /**
     * SIMカードのシリアル番号を取得する.<br>
     *
     * @return SIMカードのシリアル番号
     */
    public static String getSimSerialNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null serial is not cached, so the next call asks the device again.
        if (simSerial == null) {
            simSerial = tm.getSimSerialNumber();
        }
        return simSerial;
    }

    /**
     * ProgressNotificationBuilderの生成
     *
     * @param context
     *            コンテキスト
     * @param contentItem
     *            ダウンロード対象コンテンツ
     * @return ProgressNotificationBuilder
     */
    public static ProgressNotificationBuilder createProgressNotification(Context context,
            ContentItem contentItem, boolean isFaileDialog) {
        ProgressNotificationBuilder progressView = new ProgressNotificationBuilder(
                context);
        // Tapping the notification opens EBookNormalLauncher, clearing the activities above it,
        // with the title and item ids. It can also ask for the download-failed dialog.
        Intent intent = new Intent(context, EBookNormalLauncher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Bundle bundle = new Bundle();
        bundle.putLong("title_id", contentItem.titleId);
        bundle.putString("item_id", contentItem.contentId);
        if (isFaileDialog) {
            bundle.putBoolean("show_download_failed_dialog", true);
        }
        intent.putExtras(bundle);
        // The item's row id is the request code, and FLAG_UPDATE_CURRENT applies. Each item
        // therefore gets its own PendingIntent, and the extras are refreshed when it is rebuilt.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) contentItem.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deleteIntent = new Intent("jp.co.ixvano.ebook.CLEAR_NOTIFICATION");
        // The dismiss broadcast always uses request code 0 and the same action, so every download
        // notification shares one one-shot PendingIntent.
        PendingIntent deletePIntent = PendingIntent.getBroadcast(context, 0, deleteIntent,
                PendingIntent.FLAG_ONE_SHOT);

        // Starts at 0 of 100 and is marked ongoing, so the user cannot swipe it away while the
        // download runs. The large icon is the item's thumbnail.
        progressView.setSmallIcon(R.drawable.icon_notification)
                .setContentIntent(pIntent)
                .setLargeIcon(getThumbnail(context, Long.valueOf(contentItem.titleId),
                        contentItem.contentId))
                .setContentTitle(contentItem.contentName)
                .setDeleteIntent(deletePIntent)
                .setProgress(100, 0, false)
                .setOngoing(true);
        return progressView;
    }

    /**
     * ダウンロード状況の更新.
     *
     * @param context
     *            コンテキスト
     * @param contentItem
     *            ダウンロード対象コンテンツ
     * @param state
     *            ダウンロード状況
     * @param errorCode
     *            エラー情報
     */
    public static void updateDownloadNotification(Context context, ContentItem contentItem,
            DownloadState state, int errorCode) {
        final Resources res = context.getResources();
        String message = null;
        // Does nothing unless the item has a progress object with a builder, which enqueueDownload
        // creates.
        DownloadProgress progress = contentItem.getProgress();
        if (progress != null) {
            if (progress.progressView != null) {
                // Update the state
                switch (state) {
                case WAIT:
                    // ダウンロード待ちメッセージ
                    message = res.getString(R.string.notification_wait_download);
                    // ProgressBarを不確定に
                    progress.progressView.setProgress(0, 0, true);
                    break;
                case DOWNLOADING:
                    // ダウンロード中メッセージ
                    message = res.getString(R.string.notification_downloading);
                    // ProgressBarを更新
                    progress.progressView.setProgress(progress.max,
                            progress.progress, false);
                    break;
                case DONE:
                    // ダウンロード完了メッセージ
                    message = res.getString(R.string.notification_download_complete);
                    // ProgressBarを非表示に
                    progress.progressView.setProgress(0, 0, false);
                    break;
                case FAILED:
                    int message_id = R.string.notification_download_fail;
                    // 401 and 405 give the maintenance message, 701 the airplane-mode message, and
                    // any other or non-positive code the generic failure text.
                    if (errorCode > 0) {
                        switch (errorCode) {
                        case 401:
                        case 405:
                            message_id = R.string.notification_maintenance_fail;
                            break;
                        case 701:
                            message_id = R.string.notification_airplane_mode;
                            break;
                        default:
                            break;
                        }
                    }
                    message = res.getString(message_id);
                    progress.progressView.setProgress(0, 0, false);
                    break;
                default:
                    break;
                }
                // For CLEAR and other unlisted states the message stays null.
                progress.progressView.setContentText(message);

                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Progress states redraw under the item id. DONE and FAILED post a separate notice
                // under the negated id and cancel the progress one. Example: item 42 shows
                // progress as 42 and the result as -42.
                if (state != DownloadState.CLEAR) {
                    if (state != DownloadState.DONE && state != DownloadState.FAILED) {
                        manager.notify((int) contentItem.id,
                                progress.progressView.build());
                    } else {
                        // 完了・失敗の通知を表示
                        manager.notify(-(int) contentItem.id, progress.progressView.build());
                        // Remove the progress view.
                        manager.cancel((int) contentItem.id);
                    }
                } else {
                    // Remove the progress view.
                    manager.cancel((int) contentItem.id);
                }
            }
        }
    }

    public static void enqueueDownload(Context context, ContentItem content) {
	    // Recording the item runs on the database thread, while the notification is prepared here
	    // on the calling thread.
	    EbookModel.postToDatabaseThread(new AddTitleRunnable(context, content));

        // The item must have a progress object before the builder can be attached to it.
        content.ensureProgress();

        DownloadProgress progress = content.getProgress();
        if (progress != null) {
            // Create the progress view if it does not exist.
            if (progress.progressView == null) {
            	// The builder is created once per item and reused by later
            	// updateDownloadNotification calls.
            	progress.progressView = createProgressNotification(context, content, false);
            }

            // Every queued download starts in the WAIT state, with an indeterminate bar.
            updateDownloadNotification(context, content, DownloadState.WAIT, 0);
        }
    }
}
