/*
 * Picks the language of each UI string from the JVM's default locale and returns either the
 * Japanese text held by the ResString or ResOptionMenu constant itself or the English text. The
 * English text for a ResString is looked up in ResStringEN by the constant's name, and the
 * Japanese text is used when no match exists. Option-menu constants carry both languages, so their
 * lookup is a plain getter call.
 */
package jp.co.telteno.android.bsreader.resource;

import java.util.Locale;

/**
 * リソースからの文字列取得共通処理
 */
public class ResourceString {

    /**
     * リソースからの文字列取得共通処理
     */
    public static String getResString(ResString resource) {

        String str;
        Locale locale = Locale.getDefault();

        // Locale.JAPAN is exactly ja_JP, so a plain "ja" locale or Japanese with any other country
        // also takes the English branch.
        if (!Locale.JAPAN.equals(locale)) {
            // 英語
            str = getStringEN(resource);
        }
        else {
            // 日本語
            str = getStringJP(resource);
        }

        return str;
    }

    /**
     * リソースからの文字列取得共通処理(日本語)
     */
    private static String getStringJP(ResString resource) {
        return getString(resource);
    }
    /**
     * リソースからの文字列取得共通処理(日本語)
     */
    private static String getString(ResString resource) {
        return resource.getString();
    }

    /**
     * リソースからの文字列取得共通処理(英語)
     */
    private static String getStringEN(ResString resource) {

        String str;

        try {
            // ResStringEN is matched by the ResString constant's name; valueOf throws when no
            // constant of that name exists, and the catch then returns the Japanese text instead.
            str = ResStringEN.valueOf(resource.toString()).getString();
        } catch (Exception e) {
            str = getStringJP(resource);
        }
        return str;
    }

    /**
     * リソースからの文字列リスト取得共通処理
     */
    public static String[] getResStringList(ResString resource) {

        String strItem[];
        Locale locale = Locale.getDefault();

        if (!Locale.JAPAN.equals(locale)) {
            // 英語
            strItem = getStringListEN(resource);
        }
        else {
            // 日本語
            strItem = getStringListJP(resource);
        }

        return strItem;
    }

    /**
     * リソースからの文字列リスト取得共通処理(日本語)
     */
    private static String[] getStringListJP(ResString resource) {
        return getStringList(resource);
    }

    /**
     * リソースからの文字列リスト取得共通処理(日本語)
     */
    private static String[] getStringList(ResString resource) {
        return resource.getStringList();
    }

    /**
     * リソースからの文字列リスト取得共通処理(英語)
     */
    private static String[] getStringListEN(ResString resource) {

        String strItem[];

        try {
            // A name match built with the single-string constructor returns a null list here
            // without throwing, so it does not fall back to Japanese.
            strItem = ResStringEN.valueOf(resource.toString()).getStringList();
        } catch (Exception e) {
            strItem = getStringListJP(resource);
        }
        return strItem;
    }

    /**
     * リソースからのオプションメニュー文字列取得共通処理
     */
    public static String getOptionMenuString(ResOptionMenu resource) {

        String str;
        Locale locale = Locale.getDefault();

        if (!Locale.JAPAN.equals(locale)) {
            // 英語
            str = getStringEN(resource);
        }
        else {
            // 日本語
            str = getStringJP(resource);
        }

        return str;
    }

    /**
     * リソースからのオプションメニュー文字列取得共通処理(日本語)
     */
    private static String getStringJP(ResOptionMenu resource) {
        return resource.getStringJP();
    }

    /**
     * リソースからのオプションメニュー文字列取得共通処理(英語)
     */
    private static String getStringEN(ResOptionMenu resource) {
        return resource.getStringEN();
    }

}
