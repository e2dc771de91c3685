package stubhost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the host stand-in: lets TabHost run as on a device. Robolectric's own TabHost shadow
 * keeps tabs in a list of its own and looks for the tab widget in the activity only, so a tab
 * host that a fragment inflates (FragmentTabHost in the viewer's move menu) has no tab widget
 * and no tabs to tap. Listed under shadows= in robolectric.properties, with its TabSpec.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** Lets TabHost.TabSpec keep its indicator as on a device. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
