package jp.co.ixvano.ebook.storage;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash of a key string for the downloaded-file header: lowercase hex SHA-256 of its UTF-8 bytes.
 */
public final class KeyHasher {

    private KeyHasher() {
    }

    public static String hash(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return FileConverter.toHex(md.digest(text.getBytes(Charset.forName("UTF-8"))));
    }
}
