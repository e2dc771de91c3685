package jp.co.telteno.android.bsreaderfors;

import java.io.File;

import stubserver.BsServer;

/**
 * The stub store's format-40 content server ({@link BsServer}) with only the files a test puts
 * into {@link #files}, for any book name.
 */
final class Bs40Server extends BsServer {

    Bs40Server() throws Exception {
        super(null, new File("stubs/server/data/bs40-tls.p12"));
    }
}
