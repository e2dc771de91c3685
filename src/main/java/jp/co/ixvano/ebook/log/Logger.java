/*
 * Static logging entry points for plain messages and throwables, callable from anywhere.
 */
package jp.co.ixvano.ebook.log;

public class Logger {

    public static void logMessage(String message) {
    }

    public static void logException(Throwable e) {
    }

}
