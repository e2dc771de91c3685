/*
 * File name filter that accepts a name when it contains the given text anywhere; the directory
 * argument is ignored.
 */
package jp.co.ixvano.ebook;

import java.io.File;
import java.io.FilenameFilter;

public final class ContainsNameFilter implements FilenameFilter {
    final String name;

    public ContainsNameFilter(final String name) {
        this.name = name;
    }

    @Override
    public boolean accept(final File dir, final String filename) {
        return filename.contains(this.name);
    }
}
