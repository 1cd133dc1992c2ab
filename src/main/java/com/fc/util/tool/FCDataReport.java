/*
 * Queues report records and delivers them through a Messenger to a bound service, with one
 * instance per process. report() buffers each record, then either flushes at once when bound or
 * starts an explicit bind, and onServiceConnected stores the server Messenger and flushes. doSend
 * sends each record as a Message whose replyTo is the client Messenger, and registers tagged
 * listeners so ClientHandler can route replies by tag. Each flush schedules an unbind two minutes
 * later, which the next flush cancels. release and disconnection both clear the buffer, the
 * listeners and the server Messenger.
 */
package com.fc.util.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FCDataReport {

	private static final String TAG = FCDataReport.class.getSimpleName();

    /**
     * Pattern for the timestamp that doSend fills in when a record carries none.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd kk:mm:ss";

    /**
     * Records waiting to be sent, guarded by the instance lock; emptied after a flush, on a failed
     * bind, on release and on disconnect.
     */
    private List<ReportData> bufferData = new ArrayList<ReportData>();
    /**
     * Maps tag to listener; a later record with the same tag replaces the earlier listener, and
     * entries are removed only by release or disconnect.
     */
    private Map<String, ReportListener> resultListenerMap = new HashMap<String, FCDataReport.ReportListener>();

    /**
     * Holds the application context, not the caller's, and is set once by the first call to
     * from().
     */
    private static Context mContext;
    private static FCDataReport mInstance;

    /**
     * Relies on from() having set mContext first; both handlers use the main looper, so replies
     * and the auto-release run on the main thread.
     */
    private FCDataReport(){
    	clientHandler = new ClientHandler(mContext.getMainLooper());
    	clientMg = new Messenger(clientHandler);
    	releaseHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized FCDataReport from(Context context) {
        if (mInstance == null) {
            mContext = context.getApplicationContext();
            mInstance = new FCDataReport();
        }
        return mInstance;
    }

    /**
     * Data is buffered first; while unbound it waits until onServiceConnected flushes it, and if
     * no service resolves or bindService returns false everything buffered so far is dropped.
     */
    public synchronized void report(ReportData data) {
    	if (mContext == null) {
    		return;
		}
    	// The record is queued before the branch so both paths share one buffer; while a bind is
    	// pending isBound stays false, so every further call resolves and binds again while
    	// records accumulate.
    	bufferData.add(data);
    	if(isBound){
    		doSend();
    	}else{
    	    // A service must be bound by an explicit intent: resolve the action to its component.
    	    Intent service = new Intent(SERVICE_ACTION);
    	    ResolveInfo info = mContext.getPackageManager().resolveService(service, 0);
    	    // A null ResolveInfo short-circuits the bind; setClassName turns the action intent
    	    // into an explicit one.
    	    boolean r = info != null && mContext.bindService(service.setClassName(info.serviceInfo.packageName, info.serviceInfo.name), conn, Context.BIND_AUTO_CREATE);
    		if(!r){
    			bufferData.clear();
    		}
    	}
    }

    /**
     * Callers hold the instance lock and serverMg is set: report() calls this only when bound, and
     * onServiceConnected calls it right after assigning serverMg.
     */
    private synchronized void doSend(){
    	// Cancels the pending unbind so the idle timer restarts from this flush.
    	releaseHandler.removeCallbacks(unbindAction);
    	for(ReportData rd : bufferData){
    		Message mes = Message.obtain();
    		mes.what = MSG_WHAT;
    		mes.replyTo = clientMg;
    		Bundle data = new Bundle();
    		data.putString(KEY_TYPE, rd.getType());
    		String currentTime = rd.getCurrentTime();
    		// A null or empty time is replaced by the time of sending.
    		data.putString(KEY_CURRENTTIME, TextUtils.isEmpty(currentTime) ? DateFormat.format(DATE_FORMAT, new Date()).toString() : currentTime);
    		data.putString(KEY_EXTEND, rd.getExtend());
    		data.putInt(KEY_MODE, rd.getReportMode());
    		String tag = rd.getTag();
    		ReportListener listener = rd.getListener();
    		// The tag goes into the bundle only together with a listener, so the reply can be
    		// matched back.
    		if(!TextUtils.isEmpty(tag) && listener != null){
    			data.putString(KEY_TAG, tag);
    			resultListenerMap.put(tag, listener);
    		}
    		mes.setData(data);
    		try {
    			serverMg.send(mes);
    		} catch (Exception e) {
    		    // A failed send is only logged and the loop goes on; the record is still cleared
    		    // below and is not retried.
    		    Log.e(TAG, "doSend()-> serverMg.send Exception=" + e.toString());
    			e.printStackTrace();
    		}finally{
    			mes.recycle();
    		}
    	}
    	bufferData.clear();
    	// Unbinds after AUTO_RELEASE, 120000 ms, unless another flush comes first.
    	releaseHandler.postDelayed(unbindAction, AUTO_RELEASE);
    }

    /**
     * One shared Runnable, so removeCallbacks in doSend can cancel exactly this posting.
     */
    private Runnable unbindAction = new Runnable() {
		public void run() {
			release();
		}
	} ;
	private Handler releaseHandler;


    /**
     * Unbinds only when bound, logging any exception, then resets state either way; the next
     * report() binds again.
     */
    public synchronized void release() {
    	if(isBound){
    		try {
    			mContext.unbindService(conn);
			} catch (Exception e) {
			    Log.e(TAG, "release()-> isBound=true and call unbindService,Exception=" + e.toString());
				e.printStackTrace();
			}
    		isBound = false;
    	}
    	serverMg = null;
    	resultListenerMap.clear();
    	bufferData.clear();
    	System.gc();
    }

    ////////////////////////////// ServiceConnection ////////////////////////////////
    private boolean isBound = false;
    /**
     * Non-null only between onServiceConnected and release or disconnect.
     */
    private Messenger serverMg;
    /**
     * Connection callbacks arrive on the main thread and change shared state under the instance
     * lock.
     */
    private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		    Log.e(TAG, "ServiceConnection  onServiceDisconnected()+++");
			synchronized (FCDataReport.this) {
				// Records queued while the service is gone are dropped along with all listeners.
				isBound = false;
				serverMg = null;
				resultListenerMap.clear();
				bufferData.clear();
			}
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (FCDataReport.this) {
				// Wraps the binder and flushes everything buffered since the bind began.
				serverMg = new Messenger(service);
				isBound = true;
				doSend();
			}
		}
    };

    private static final String KEY_TYPE = "type";
    private static final String KEY_CURRENTTIME = "currentTime";
    private static final String KEY_EXTEND = "extend";
    private static final String KEY_MODE = "mode";
    private static final String KEY_RESULT = "result";
    private static final String KEY_TAG = "tag";

    /**
     * Code used both for outgoing requests and for replies; ClientHandler ignores any other code.
     */
    private static final int MSG_WHAT = 123;

    private ClientHandler clientHandler;
    /**
     * Set as replyTo so the service can answer into ClientHandler.
     */
    private final Messenger clientMg;

    private class ClientHandler extends Handler {
		public ClientHandler(Looper myLooper) {
			super(myLooper);
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg.what != MSG_WHAT){
				return;
			}
			Bundle responseData = msg.getData();
			// A reply without a tag finds no listener, since the map only holds non-empty tags.
			String tag = responseData.getString(KEY_TAG);
			ReportListener listener = resultListenerMap.get(tag);
			if(listener != null){
				// A missing result key reads as 0.
				listener.onResult(tag, responseData.getInt(KEY_RESULT));
			}
		}
	}

    /**
     * One report record: tag and listener are optional, and an empty currentTime is filled in at
     * send time.
     */
    public static class ReportData {
        private String type;
        private String currentTime;
        private String extend;
        private String tag;
        private int reportMode = 0;
        private ReportListener listener;

        public ReportData(String type, String currentTime, String extend, int reportMode, String tag, ReportListener listener) {
            this.type = type;
            this.currentTime = currentTime;
            this.extend = extend;
            this.reportMode = reportMode;
            this.tag = tag;
            this.listener = listener;
        }

        public String getType() {
            return type;
        }

        public String getCurrentTime() {
            return currentTime;
        }

        public String getExtend() {
            return extend;
        }

        public int getReportMode() {
            return reportMode;
        }

        public String getTag() {
            return tag;
        }

        public ReportListener getListener() {
            return listener;
        }

        @Override
        public String toString() {
            return "ReportData [type=" + type + ", currentTime=" + currentTime + ", extend=" + extend + ", tag=" + tag
                    + ", reportMode=" + reportMode + ", listener=" + listener + "]";
        }
    }

    /**
     * Called on the main thread with the tag and integer result from the service's reply.
     */
    public interface ReportListener {
        void onResult(String tag, int result);
    }

    /**
     * Intent action resolved to a concrete service component before binding.
     */
    private static final String SERVICE_ACTION = "com.mware.dr.action.AIDL";
    private static final int AUTO_RELEASE = 2 * 60 * 1000;
}
