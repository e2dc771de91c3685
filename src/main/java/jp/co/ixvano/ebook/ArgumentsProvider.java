/*
 * Declares a single getter through which an implementer hands out its argument Bundle.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;

public abstract interface ArgumentsProvider {
    public Bundle getArguments();
}
