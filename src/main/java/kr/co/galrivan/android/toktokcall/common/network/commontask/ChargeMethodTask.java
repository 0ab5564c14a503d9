/*
 * Runs a charge method request. The constructor stores the Context, a parameter table and a
 * command string, and task() passes all three to CommonApi.chargeMethodApi.
 */
package kr.co.galrivan.android.toktokcall.common.network.commontask;

import android.content.Context;

import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

public class ChargeMethodTask extends AbHttpExecuteTask {
    Hashtable<String, String> params;
    /**
     * Passed as the third argument to chargeMethodApi, exactly as given to the constructor.
     */
    String cmds;

    public ChargeMethodTask(final Context ctxt, Hashtable<String, String> params, String cmd) {
        setContext(ctxt);
        this.params = params;
        this.cmds = cmd;
    }
    @Override
    public NetBean task() {
        return CommonApi.chargeMethodApi(_ctxt, params, cmds);
    }
}
