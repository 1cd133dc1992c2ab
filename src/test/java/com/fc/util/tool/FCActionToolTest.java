/*
 * Drives FCActionTool.forward with pipe-separated action strings and inspects what the Robolectric
 * application recorded: started activities, broadcasts and the returned count. The first field
 * picks open_url or open_app, and open_app's second field picks how the target intent is built. An
 * optional last field carries typed extras as a JSON-like map. Each successful case is expected to
 * return 1, and each malformed one 0 with nothing started.
 */
package com.fc.util.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fc.util.TestConfig;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class FCActionToolTest {

	private Application app;

	@Before
	public void setUp() {
		TestConfig.useConfigDir();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Passes null for the two trailing arguments. FCDataReportTest shows that non-null values
	 * there appear in the report sent when a forward fails.
	 */
	private int forward(String action) {
		return FCActionTool.forward(app, action, null, null);
	}

	private Intent started() {
		// Each call removes one intent from the shadow's started-activity queue and returns null
		// once the queue is empty, so the assertions consume intents in order.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openUrlStartsViewInNewTask() {
		assertEquals(1, forward("open_url|http://127.0.0.1/page"));
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/page", intent.getDataString());
		// The activity is started from an application context rather than an activity, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void openAppRoutesStartOrSendTheIntent() {
		ComponentName launcher = new ComponentName("com.example.tv", "com.example.tv.Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// by_pkg needs a launchable activity. The fake package manager is given one with a MAIN
		// and LAUNCHER filter, so the launch intent for com.example.tv resolves to it.
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);

		assertEquals(1, forward("open_app|by_pkg|com.example.tv"));
		assertEquals(launcher, started().getComponent());

		assertEquals(1, forward("open_app|by_pkg_activity|com.example.tv|com.example.tv.Detail"));
		assertEquals("com.example.tv.Detail", started().getComponent().getClassName());

		assertEquals(1, forward("open_app|by_action|com.example.PLAY"));
		assertEquals("com.example.PLAY", started().getAction());

		// by_uri takes three fields in order: action, data URI and MIME type.
		assertEquals(1, forward("open_app|by_uri|android.intent.action.VIEW|content://media/1|video/mp4"));
		Intent byUri = started();
		assertEquals("content://media/1", byUri.getDataString());
		assertEquals("video/mp4", byUri.getType());

		assertEquals(1, forward("open_app|broadcast|com.example.REFRESH"));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Broadcasts pile up in the shadow for the whole test, so only the most recent one is
		// checked.
		assertEquals("com.example.REFRESH", broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void typedExtrasArriveWithTheirTypes() {
		// Each extra maps a key to a pair of type tag and value text. The tags int, str, bool,
		// char, long, doub and bundle are each expected to produce the matching value type. A
		// bundle value is itself a map string that is expected to arrive as a nested Bundle.
		assertEquals(1, forward("open_app|by_action|com.example.PLAY|{i:['int','5'],s:['str','x'],b:['bool','true'],"
				+ "c:['char','y'],l:['long','9'],d:['doub','1.5'],n:['bundle',\"{k:['int','2']}\"]}"));
		Bundle extras = started().getExtras();
		// Bundle.get returns boxed values, so 5 is compared as an Integer, 9L as a Long and 1.5 as
		// a Double. An extra stored with another numeric type would fail equals.
		assertEquals(5, extras.get("i"));
		assertEquals("x", extras.get("s"));
		assertEquals(true, extras.get("b"));
		assertEquals('y', extras.get("c"));
		assertEquals(9L, extras.get("l"));
		assertEquals(1.5, extras.get("d"));
		assertEquals(2, extras.getBundle("n").get("k"));
	}

	@Test
	public void badActionsForwardNothing() {
		// An unknown type tag, a two-character char value, text that is not a URL, an unknown
		// open_app mode and an empty action are each expected to return 0. The final null check
		// shows that none of them started an activity.
		assertEquals(0, forward("open_app|by_action|com.example.PLAY|{x:['unknown','1']}"));
		assertEquals(0, forward("open_app|by_action|com.example.PLAY|{c:['char','ab']}"));
		assertEquals(0, forward("open_url|not a url"));
		assertEquals(0, forward("open_app|by_nothing|x"));
		assertEquals(0, forward(""));
		assertNull(started());
	}
}
