/*
 * Follows reports from FCDataReport to the service that receives them, which records each report
 * as a Bundle in DataReportService.received. Before the service is registered, neither a direct
 * report nor a failed FCActionTool.forward is expected to arrive. After the service is registered
 * for the action and its bind is wired, a report arrives with its fields and a formatted time, and
 * the callback runs on the main looper. A failed forward then sends a report of type 999001
 * carrying the forward's trailing arguments.
 */
package com.fc.util.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.mware.dr.DataReportService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class FCDataReportTest {

	private static final String ACTION = "com.mware.dr.action.AIDL";

	/** FCDataReport keeps its first context, so every case runs in order on one application. */
	@Test
	public void reportsReachTheServiceOnlyWhenItResolves() {
		Application app = RuntimeEnvironment.getApplication();
		// The received list is static and can outlive a single test, so it is cleared first; index
		// 0 is then the first report of this run.
		DataReportService.received.clear();

		FCDataReport.from(app).report(new FCDataReport.ReportData("1", "", "e", 0, null, null));
		assertEquals(0, FCActionTool.forward(app, "open_url|not a url", "c", "x"));
		// Idling the main looper runs any queued binding or delivery before the emptiness check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DataReportService.received.isEmpty());

		ComponentName cn = new ComponentName(app.getPackageName(), DataReportService.class.getName());
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addServiceIfNotPresent(cn);
		pm.addIntentFilterForService(cn, new IntentFilter(ACTION));
		// Robolectric does not bind services on its own. This call maps the bind intent to the
		// binder returned by a set-up instance of the service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setComponent(cn), cn,
				Robolectric.setupService(DataReportService.class).onBind(null));

		List<String> results = new ArrayList<String>();
		FCDataReport.from(app).report(new FCDataReport.ReportData("7", "", "ext", 2, "t1",
				(tag, result) -> results.add(tag + " " + result + " " + (Looper.myLooper() == Looper.getMainLooper()))));
		shadowOf(Looper.getMainLooper()).idle();
		Bundle got = DataReportService.received.get(0);
		assertEquals("7", got.getString("type"));
		assertEquals("ext", got.getString("extend"));
		assertEquals(2, got.getInt("mode"));
		// currentTime is expected in the form yyyy-MM-dd HH:mm:ss.
		assertTrue(got.getString("currentTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The callback records its tag, the result and whether it ran on the main thread, giving
		// "t1 0 true".
		assertEquals("[t1 0 true]", results.toString());

		assertEquals(0, FCActionTool.forward(app, "open_app|by_nothing|x", "c", "x"));
		shadowOf(Looper.getMainLooper()).idle();
		got = DataReportService.received.get(1);
		assertEquals("999001", got.getString("type"));
		// extend is expected to join the two trailing forward arguments and the package name with
		// pipes, as "c|x|" followed by the package name.
		assertEquals("c|x|" + app.getPackageName(), got.getString("extend"));
	}
}
