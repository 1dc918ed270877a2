// Stand-in for the Tencent push SDK's com.tencent.android.tpush.XGIOperateCallback (outside library):
// the answer to a push registration.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
