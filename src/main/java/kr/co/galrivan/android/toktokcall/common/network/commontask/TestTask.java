/*
 * Sends a number request. The constructor keeps the Context and the parameter table, and task()
 * passes both to CommonApi.sendNumber2, returning its NetBean.
 */
package kr.co.galrivan.android.toktokcall.common.network.commontask;

import android.content.Context;

import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

public class TestTask extends AbHttpExecuteTask {
    Hashtable<String, String> params;

    public TestTask(final Context ctxt, Hashtable<String, String> params) {
        setContext(ctxt);
        this.params = params;
    }
    @Override
    public NetBean task() {
        return CommonApi.sendNumber2(_ctxt, params);
    }
}
