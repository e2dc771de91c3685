/*
 * Starts and tracks installation of the typeface files. installFonts runs a copy task on a new
 * thread, and installed checks that all four files exist. sThread stays set from start until a
 * posted completion or failure runnable clears it, which blocks overlapping installs. shiftCode
 * moves some characters one code point up.
 */
package jp.co.sydatra.ebook.viewer.font;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class FontInstaller {

    public static enum TypefaceName{
        SHUEI_MAIN,
        SHUEI_SYMBOL,
        SHUEI_EXTERNAL,
        IPA_GOTHIC,
    }

    public static interface FontCallback{
        void onFontInstallComplete();

        void onFontInstallFailed(Exception e);
    }

    /**
     * Non-null from installFonts until the posted result runnable has run.
     */
    static Thread sThread = null;

    public static boolean installed(Context context){
        File fontsdir = getFontsDir(context);

        File shueimain = new File(fontsdir, Integer.toString(TypefaceName.SHUEI_MAIN.ordinal()));
        File ipagothic = new File(fontsdir, Integer.toString(TypefaceName.IPA_GOTHIC.ordinal()));
        File syumbol = new File(fontsdir, Integer.toString(TypefaceName.SHUEI_SYMBOL.ordinal()));
        File etc = new File(fontsdir, Integer.toString(TypefaceName.SHUEI_EXTERNAL.ordinal()));

        return shueimain.isFile() && ipagothic.isFile() && syumbol.isFile() && etc.isFile();
    }

    public static boolean needShiftCode(char source) {
        if( (source >= '\u4e01' && source <= '\u9fa5' && source != '\u4edd')
                || (source >= '\ue000' && source <= '\ufa2d')
                || source == '\u3d4e') {
            return true;
        } else {
            return false;
        }
    }

    public static char shiftCode(char source) {
        if (needShiftCode(source)) {
            return (char) (source + 1);
        } else {
            return source;
        }
    }

    public static File getFontsDir(Context context) {
        return new File(getInSideSavePath(context).concat("Fonts/"));
    }

    public static String getInSideSavePath(Context context) {
        return context.getFilesDir() + File.separator;
    }

    public static boolean installFonts(final Context context, final FontCallback callback) {
        if(sThread != null) {
            return false;
        }

        // Bound to the calling thread's Looper, so that thread must have one and it receives the
        // callbacks.
        final Handler handler = new Handler();
        final File dir = FontInstaller.getFontsDir(context);

        sThread = new Thread(new FontCopyTask(dir, handler, callback));
        sThread.start();

        return true;
    }
}
