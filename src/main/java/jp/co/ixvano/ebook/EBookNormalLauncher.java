package jp.co.ixvano.ebook;

/**
 * The launcher activity that EbookActivity, the viewers and the other screens start. All of its
 * behaviour is EbookLauncher's.
 */
public class EBookNormalLauncher extends EbookLauncher {
}
