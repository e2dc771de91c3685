package jp.co.ixvano.ebook;

import android.os.Binder;
import android.os.IBinder;

/**
 * DownloadService's local binder. The service runs in the app's process, so a client gets the
 * binder itself as its DownloadServiceApi.
 */
public abstract class DownloadServiceStub extends Binder implements DownloadServiceApi {

    public static DownloadServiceApi asInterface(IBinder service) {
        if (service instanceof DownloadServiceApi) {
            return (DownloadServiceApi) service;
        }
        return null;
    }
}
