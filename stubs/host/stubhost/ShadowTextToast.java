package stubhost;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host stand-in (Robolectric shadow): a text toast as Android shows it to an app that targets a
 * release before 11, whose makeText gives the toast a view with its text in android.R.id.message
 * (Robolectric's own toast has no view). The app reads that view to centre the text.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		if (context.getApplicationInfo().targetSdkVersion < 30) {
			TextView message = new TextView(context);
			message.setId(android.R.id.message);
			message.setText(text);
			FrameLayout view = new FrameLayout(context);
			view.addView(message);
			toast.setView(view);
		}
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
