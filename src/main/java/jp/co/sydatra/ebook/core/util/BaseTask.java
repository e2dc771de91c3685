package jp.co.sydatra.ebook.core.util;

/**
 * A BackgroundTask whose parameters, progress and result are plain objects.
 */
public abstract class BaseTask extends BackgroundTask<Object, Object, Object> {
}
