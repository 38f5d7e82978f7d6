/*
 * Receives the WeChat SDK's callback intent. onCreate builds the API object and passes it the
 * launching intent, which calls back onReq or onResp on this activity. Either callback ends with
 * finish().
 */
package com.brilezo.lock.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.brilezo.lock.R;
import com.telmerex.flocker.settings.util.WxApiProvider;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WxApiProvider.createApi(this);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			DialogUtils.showMessage(this, R.string.wxapi_ok);
			break;
		// A cancelled or denied response closes the activity with no message; any code other than
		// ERR_OK or these two shows the failure text.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			break;
		default:
			DialogUtils.showMessage(this, R.string.wxapi_failed);
			break;
		}

		finish();
	}
}
