// Stand-in for the Facebook SDK's RequestBatch (a sign-in service): runs its Requests on the main
// thread after the caller returns, then the batch callbacks.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {

	private final List<Request> m_requests = new ArrayList<Request>();
	private final List<Callback> m_callbacks = new ArrayList<Callback>();

	public RequestBatch() {
	}

	public boolean add(Request request) {
		return m_requests.add(request);
	}

	public void addCallback(Callback callback) {
		m_callbacks.add(callback);
	}

	/**
	 * Returns nothing here; the SDK returns its RequestAsyncTask.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Request request : m_requests)
					request.runCallback();
				for (Callback callback : m_callbacks)
					callback.onBatchCompleted(RequestBatch.this);
			}
		});
	}

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}
}
