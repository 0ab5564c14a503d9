/*
 * Runs the login request. The constructor keeps the Context and the parameter table, and task()
 * hands both to CommonApi.login, returning its NetBean.
 */
package kr.co.galrivan.android.toktokcall.common.network.commontask;

import android.content.Context;

import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

public class LoginExcuteTask extends AbHttpExecuteTask {
    Hashtable<String, String> params;

    public LoginExcuteTask(final Context ctxt, Hashtable<String, String> params) {
        setContext(ctxt);
        this.params = params;
    }
    @Override
    public NetBean task() {
        return CommonApi.login(_ctxt, params);
    }
}
