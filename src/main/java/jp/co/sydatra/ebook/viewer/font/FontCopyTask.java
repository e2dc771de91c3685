/*
 * Background job that writes one file per typeface into the fonts directory and reports the
 * outcome through the caller's Handler, so the callbacks run on that Handler's thread. It creates
 * the directory when needed and replaces any existing file. The completion runnable is posted only
 * after every typeface has been handled; any exception stops the loop and posts the failure
 * runnable instead.
 */
package jp.co.sydatra.ebook.viewer.font;

import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class FontCopyTask implements Runnable {

    final File dir;
    final Handler handler;
    final FontInstaller.FontCallback callback;

    FontCopyTask(File dir, Handler handler, FontInstaller.FontCallback callback) {
        this.dir = dir;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (!dir.isDirectory()) {
                // mkdirs returns false when nothing was created, which is treated as an error.
                if (dir.mkdirs() == false) {
                    throw new IOException("mkdirs failed : " + dir.getPath());
                }
            }

            for (FontInstaller.TypefaceName name : FontInstaller.TypefaceName.values()) {
                // Files are named by ordinal, so the first constant gives "0", the same names that
                // installed looks for.
                File file = new File(dir, Integer.toString(name.ordinal()));

                if (file.exists()) {
                    // Deleting and then creating makes each write start from an empty file.
                    file.delete();
                }

                file.createNewFile();

                InputStream inputStream = null;
                BufferedOutputStream bos = null;
                try {
                    byte[] data = new byte[1024 * 1024];

                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                    bos = new BufferedOutputStream(fileOutputStream, data.length);

                    // No font resource source is available, so this always fails
                    if (inputStream == null) {
                        throw new IOException("FontResouces can't read");
                    }

                    int len;
                    while ((len = inputStream.read(data, 0, data.length)) != -1) {
                        bos.write(data, 0, len);
                    }

                    bos.flush();
                } finally {
                    if (bos != null) {
                        bos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }

            //フォントインストール完了通知
            handler.post(new InstallCompleteRunnable(this));
        } catch (Exception e) {
            //フォントインストール失敗通知
            handler.post(new InstallFailureRunnable(this, e));
        }
    }

}
