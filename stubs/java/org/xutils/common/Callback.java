// Stand-in for xUtils3's org.xutils.common.Callback: the result callbacks and the request handle.
package org.xutils.common;

public interface Callback {

	interface CommonCallback<ResultType> extends Callback {
		void onSuccess(ResultType result);

		void onError(Throwable ex, boolean isOnCallback);

		void onCancelled(CancelledException cex);

		void onFinished();
	}

	// onCache is never called: the stand-in keeps no cache.
	interface CacheCallback<ResultType> extends CommonCallback<ResultType> {
		boolean onCache(ResultType result);
	}

	interface Cancelable {
		void cancel();

		boolean isCancelled();
	}

	class CancelledException extends RuntimeException {
		public CancelledException(String detailMessage) {
			super(detailMessage);
		}
	}
}
