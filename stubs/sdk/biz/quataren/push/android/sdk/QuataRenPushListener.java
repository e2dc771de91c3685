/*
 * Stand-in for the push SDK's status listener (see QuataRenPush): told the push status after a
 * change of the on/off setting succeeded (the new status) or failed (the status kept).
 */
package biz.quataren.push.android.sdk;

public interface QuataRenPushListener {

    void onPushStatusChanged(boolean enabled);

    void onPushStatusChangeFailed(boolean enabled);
}
