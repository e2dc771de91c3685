/*
 * Shows the settings menu by resetting the activity's mCurrentSetting to -1 and replacing the menu
 * content area with a SettingFragment under the default slide animations. A new fragment gets the
 * passed arguments; a reused one keeps its own.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import jp.co.ixvano.ebook.fragments.SettingFragment;

class ViewerMenuSettingAction extends ViewerMenuAction2 {
 final ViewerActivity viewerActivity;

 ViewerMenuSettingAction(ViewerActivity activity) {
  super(activity);
  this.viewerActivity = activity;
 }

 @Override
 void showMenuFragment(FragmentTransaction transaction, Bundle arguments, boolean createNew) {
  // Reset before the fragment is placed, so the settings screen starts with no current setting
  // chosen.
  this.viewerActivity.mCurrentSetting = -1;
  SettingFragment settingFragment = ((SettingFragment)this.viewerActivity.mFragmentManager.findFragmentByTag("frag_viewer_setting"));
  if(createNew) {
   settingFragment = new SettingFragment();
   settingFragment.setArguments(arguments);
  }

  super.applySlideTransition(transaction);
  transaction.replace(R.id.viewer_menu_content, settingFragment, "frag_viewer_setting");
 }
}
