/*
 * Static helpers for an Android app: trimming a URL to its directory, showing a short toast,
 * making a blocking HTTP GET or POST that returns the body as one string, zero-padding an ID to
 * ten digits, and sizing a full-screen layout below the status bar. getAdjustmentDisplaySize falls
 * back on the density-based getStatusBarHeight when no bar height is given. The Window overload
 * instead reads the real visible frame. Calls share no state, and the class holds only constants.
 */
package jp.co.welrirel.android.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixvano.ebook.util.DebugLog;

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    public static final int TITLE_IMAGE_LIST_THUMBS = 1;

    public static final int TITLE_IMAGE_GRID_THUMBS = 2;

    private static final int TITLE_IMAGE_LIST_THUMBS_QUALITY = 1;

    private static final int TITLE_IMAGE_GRID_THUMBS_QUALITY = 1;
    private static final String SCHEME_HTTP = "http";



    /**
     * Fixed status bar heights returned by getStatusBarHeight(Context), one per density band,
     * returned as given without scaling.
     */
    private static final float LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final float MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final float HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    private static final float XHIGH_DPI_STATUS_BAR_HEIGHT = 50;
    private static final float XXHIGH_DPI_STATUS_BAR_HEIGHT = 75;
    
    /**
     * Density thresholds in dpi; getStatusBarHeight(Context) uses DENSITY_XHIGH from here but
     * takes the XXHIGH threshold from DisplayMetrics.
     */
    private static final int DENSITY_XHIGH = 320;
    private static final int DENSITY_XXHIGH = 480;



    public static String getBaseUrl(String contentUri) {
        DebugLog.verbose(TAG, "call getBaseUrl");
        Pattern pattern = Pattern.compile("^(.+)/[^/]+$");
        Matcher matcher = pattern.matcher(contentUri);
        String baseUrl = matcher.replaceAll("$1/");
        return baseUrl;
    }

    public static void showToast(Context context, String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the request synchronously and returns the body, or an empty string if the connect step
     * fails. param must be non-null; an empty map gives an empty query.
     */
    public static String fileGetContents(String url, String method, HashMap<String, String> param) {
        String str;
        String response = "";
        String connectUrl = "";
        HttpURLConnection connection = null;
        PrintWriter out;
        String query = "";
        // Pairs are joined as key=value with & in HashMap iteration order, which is unspecified,
        // so {a=1, b=2} may give "a=1&b=2" or "b=2&a=1".
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (query.length() > 0) {
                query += "&";
            }
            query += entry.getKey() + "=" + entry.getValue();
        }
        // Only GET carries the query in the URL, and "?" is added even when the query is empty;
        // only POST sends it as the body below; other methods send no parameters.
        if ("GET".equals(method)) {
            connectUrl = url + "?" + query;
        } else {
            connectUrl = url;
        }
        try {
            connection = (HttpURLConnection)(new URL(connectUrl).openConnection());
            connection.setRequestMethod(method);
            // Redirects are not followed, so a redirect reply's own body is what gets read.
            connection.setInstanceFollowRedirects(false);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                // The body must be written before connect(), and setDoOutput(true) above is what
                // allows getOutputStream to be called.
                out = new PrintWriter(connection.getOutputStream());
                out.print(new String(query));
                out.close();
            }
            connection.connect();
        } catch (ProtocolException e) {
            DebugLog.verbose(TAG, "throw ProtocolException");
            if (connection != null) {
                connection.disconnect();
            }
            return "";
        } catch (MalformedURLException e) {
            DebugLog.verbose(TAG, "throw MalformedURLException");
            return "";
        } catch (IOException e) {
            DebugLog.verbose(TAG, "throw IOException");
            if (connection != null) {
                connection.disconnect();
            }
            return "";
        }
        // A failure while reading returns whatever was read so far
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // readLine strips line terminators, so a multi-line body comes back joined: "a\nb"
            // becomes "ab".
            while ((str = reader.readLine()) != null) {
                response += str;
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.verbose(TAG, "throw UnsupportedEncodingException");
        } catch (IOException e) {
            DebugLog.verbose(TAG, "throw IOException");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DebugLog.verbose(TAG, "throw IOException");
                }
            }
            // Reached only after a successful connect, so connection is non-null here.
            connection.disconnect();
        }
        return response;
    }

    public static String getTitleId(Long titleId) {
        String idStr;
        // The pattern pads to at least ten digits: 123 gives "0000000123", longer values print in
        // full, and negatives get a leading minus. titleId must be non-null.
        final DecimalFormat FORMAT = new DecimalFormat("0000000000");
        idStr = FORMAT.format(titleId);
        return idStr;
    }

    public static RelativeLayout.LayoutParams getAdjustmentDisplaySize(Context context, int topBarHeight) {
    	
        // FILL_PARENT is only a starting value; width and height are overwritten below with the
        // display size in pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        layoutParams.width = display.getWidth();
        // A zero or negative bar height falls back to the density estimate, truncated to int. A
        // 1280-pixel-high display at 320 dpi gets height 1280 - 50 = 1230.
        if(topBarHeight<=0){
        	topBarHeight =(int) getStatusBarHeight(context);
        }
        layoutParams.height = display.getHeight() - topBarHeight;

        return layoutParams;
    }
    
    public final static float getStatusBarHeight(Context context) {
    	 DisplayMetrics displayMetrics = new DisplayMetrics();
        
    	 ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        
        // Bands are tested from highest down, so the first threshold reached wins: 240 dpi fails
        // 480 and 320 and returns 38. Anything below DENSITY_LOW falls through to the medium
        // value.
        if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
        	return XXHIGH_DPI_STATUS_BAR_HEIGHT;
        } else if (displayMetrics.densityDpi >= DENSITY_XHIGH) {
        	return XHIGH_DPI_STATUS_BAR_HEIGHT;
        } else if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            return HIGH_DPI_STATUS_BAR_HEIGHT;
        } else if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
        	return MEDIUM_DPI_STATUS_BAR_HEIGHT;
        } else if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_LOW) {
        	return LOW_DPI_STATUS_BAR_HEIGHT;
        }
        return MEDIUM_DPI_STATUS_BAR_HEIGHT;
    }

    public final static float getStatusBarHeight(Window window) {
        Rect rect = new Rect();
        // The top edge of the decor view's visible frame is where app content starts, which is the
        // height taken by the status bar above it.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }


}
