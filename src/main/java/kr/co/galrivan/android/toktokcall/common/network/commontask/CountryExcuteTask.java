/*
 * Holds a Context and a parameter table like the other tasks, but its task() makes no call.
 */
package kr.co.galrivan.android.toktokcall.common.network.commontask;

import android.content.Context;

import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

public class CountryExcuteTask extends AbHttpExecuteTask {
    Hashtable<String, String> params;

    public CountryExcuteTask(final Context ctxt, Hashtable<String, String> params) {
        setContext(ctxt);
        this.params = params;
    }
    @Override
    public NetBean task() {
        // Returns null. CommonUtil.getSafe can turn this into an empty NetBean.
        return null;
    }
}
