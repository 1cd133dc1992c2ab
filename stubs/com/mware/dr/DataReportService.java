/*
 * Stand-in for the data-report service, another program on the device, that FCDataReport binds
 * by the action com.mware.dr.action.AIDL. It keeps the data of each report (what 123) it gets and
 * answers on msg.replyTo with the request's "tag" and "result" 0. onBind hands calls on through
 * a Parcel, as a remote service is called, since FCDataReport recycles each Message after send.
 */
package com.mware.dr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class DataReportService extends Service {

	private static final int MSG_WHAT = 123;

	/** The data of every report received, in order. */
	public static final List<Bundle> received = new ArrayList<Bundle>();

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_WHAT) {
				return;
			}
			Bundle data = msg.getData();
			received.add(new Bundle(data));
			Bundle result = new Bundle();
			result.putString("tag", data.getString("tag"));
			result.putInt("result", 0);
			Message reply = Message.obtain(null, MSG_WHAT);
			reply.setData(result);
			try {
				msg.replyTo.send(reply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		final IBinder target = messenger.getBinder();
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return target.transact(code, data, reply, flags);
			}
		};
	}
}
