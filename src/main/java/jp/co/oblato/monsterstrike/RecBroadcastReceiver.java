/*
 * Forwards a completion broadcast from an optional video-posting library to native code. start
 * looks up the library class by name through reflection. Only if the class exists does it register
 * one shared receiver for the action name read from the class's static field; stop unregisters
 * that receiver. onReceive reads the action and extra names again on each call and passes the
 * extra's boolean to the native method.
 */
package jp.co.oblato.monsterstrike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class RecBroadcastReceiver extends BroadcastReceiver {
	private static BroadcastReceiver receiver = null;
	private static Class<?> lobiRecClass = null;

	private static Class<?> loadLobiRecClass() {
		try {
			return Class.forName("com.kayac.lobi.libnakamap.rec.LobiRec");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Reads a static String field of the loaded class by name through reflection. It returns null
	 * when the class was not found or the field is missing or inaccessible, and it logs the stack
	 * trace in the last two cases.
	 */
	private static String readStaticString(String name) {
		String str = null;

		if (lobiRecClass != null) {
			try {
				str = (String) lobiRecClass.getDeclaredField(name).get(null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}

		return str;
	}

	public static void start(Context context) {
		lobiRecClass = loadLobiRecClass();
		if (lobiRecClass == null) {
			return;
		}

		ArrayList<String> actions = new ArrayList<String>();
		actions.add(readStaticString("ACTION_FINISH_POST_VIDEO_ACTIVITY"));

		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			if (action != null) {
				filter.addAction(action);
			}
		}

		// The instance is created once and kept in the static field, so stop can unregister that
		// same object.
		if (receiver == null) {
			receiver = new RecBroadcastReceiver();
		}
		context.registerReceiver(receiver, filter);
	}

	public static void stop(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		String ACTION_FINISH_POST_VIDEO_ACTIVITY = readStaticString("ACTION_FINISH_POST_VIDEO_ACTIVITY");
		String EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST = readStaticString("EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST");

		if (ACTION_FINISH_POST_VIDEO_ACTIVITY != null
			&& EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST != null
			&& ACTION_FINISH_POST_VIDEO_ACTIVITY.equals(action)) {
			// An intent that lacks the extra counts as no post attempt.
			boolean tryPost = intent.getBooleanExtra(EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST, false);
			onFinishPostVideoActivity(tryPost);
		}
	}

	private native void onFinishPostVideoActivity(boolean tryPost);
}
