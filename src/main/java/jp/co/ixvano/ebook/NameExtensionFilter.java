/*
 * Accepts file names that contain the prefix anywhere and whose last extension equals the given
 * one exactly, dot included.
 */
package jp.co.ixvano.ebook;

import java.io.File;
import java.io.FilenameFilter;

final class NameExtensionFilter implements FilenameFilter {
    final String prefix;
    final String extension;

    NameExtensionFilter(final String prefix, final String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    @Override
    public boolean accept(final File dir, final String filename) {
        final boolean result = false;
        final int idx = filename.lastIndexOf(".");
        // A name with no dot, or whose only dot is its first character, is rejected, and a null
        // prefix rejects every name. Example: with prefix "abc" and extension ".zip", "xabc_1.zip"
        // passes, while "abc.ZIP" and "abc.zip.bak" fail.
        if (idx > 0) {
            final String ext = filename.substring(idx);
            if (this.prefix != null && filename.contains(this.prefix) && this.extension.equals(ext)) {
                return true;
            }
        }
        return result;
    }
}
