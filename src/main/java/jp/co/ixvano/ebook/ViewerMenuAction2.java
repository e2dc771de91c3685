/*
 * Base for viewer menu actions. Each subclass places its fragment into a caller-supplied
 * transaction, and the helpers set the slide animations in setCustomAnimations order: enter, exit,
 * pop enter, pop exit.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

abstract class ViewerMenuAction2 {
 final ViewerActivity activity;

 ViewerMenuAction2(ViewerActivity activity) {
  super();
  this.activity = activity;
 }

 /**
  * Uses the non-bookmark pop exit animation.
  */
 final void applySlideTransition(FragmentTransaction transaction) {
  this.applySlideTransition(transaction, false);
 }

 // Only the pop exit animation differs between the two variants
 final void applySlideTransition(FragmentTransaction transaction, boolean bookmarkExit) {
  if(bookmarkExit) {
   transaction.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out, R.anim.fragment_slide_out_exit,
     R.anim.fragment_slide_in_exit_bookmark);
  }
  else {
   transaction.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out, R.anim.fragment_slide_out_exit,
     R.anim.fragment_slide_in_exit);
  }
 }

 /**
  * createNew selects between building a fresh fragment and reusing the one already registered
  * under the action's tag.
  */
 abstract void showMenuFragment(FragmentTransaction transaction, Bundle arguments, boolean createNew);
}
