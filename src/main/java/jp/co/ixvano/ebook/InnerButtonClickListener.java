/*
 * Handles a button press inside a custom dialog. Inner button 2 dismisses the dialog, passes the
 * map to handleVersionResult and stores the current date as version_check_date. Any other id is
 * forwarded to the launcher's onActivityResult.
 */
package jp.co.ixvano.ebook;

import android.content.Intent;

import java.util.Date;
import java.util.Map;

import jp.co.ixvano.ebook.fragments.common.CustomInnerButtonDialog;

class InnerButtonClickListener implements CustomInnerButtonDialog.OnInnerButtonClickListener {
    final EbookLauncher launcher;
    final CustomInnerButtonDialog dialog;
    final Map map;
    
    InnerButtonClickListener(final EbookLauncher launcher,
            final CustomInnerButtonDialog dialog, final Map map) {
        this.launcher = launcher;
        this.dialog = dialog;
        this.map = map;
    }

    @Override
    public void onInnerButtonClick(int requestCode, Intent data) {
        // A missing extra gives -1, which falls to the else branch.
        final int id = data.getIntExtra(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, -1);
        if (id == R.id.custom_dialog_inner_button2) {
            dialog.dismiss();
            launcher.handleVersionResult(map);
            PreferenceStore.putDate("version_check_date", new Date());
        } else {
            // -1 is the value of Activity.RESULT_OK.
            final int resultCode = -1;
            launcher.onActivityResult(requestCode, resultCode, data);
        }
    }
}
