/*
 * Resumes the launcher's post-login flow by calling resumeAfterLogin.
 */
package jp.co.ixvano.ebook;

class LauncherInitTask implements Runnable {

    final EbookLauncher launcher;

    LauncherInitTask(final EbookLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.resumeAfterLogin();
    }
}
