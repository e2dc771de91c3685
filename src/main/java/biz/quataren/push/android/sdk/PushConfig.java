/*
 * Holds a status read once from PushStore and a mutable push flag.
 */
package biz.quataren.push.android.sdk;

public class PushConfig {

	static final int defaultStatus = PushStore.getDefaultStatus();
	
	public static boolean pushEnabled = false;
	
}
