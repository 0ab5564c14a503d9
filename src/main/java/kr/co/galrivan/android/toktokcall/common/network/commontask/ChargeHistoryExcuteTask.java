/*
 * Fetches charge history. The constructor stores the Context, and task() hands it alone to
 * CommonApi.getChargeHistory, returning that call's NetBean unchanged.
 */
package kr.co.galrivan.android.toktokcall.common.network.commontask;

import android.content.Context;

import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

public class ChargeHistoryExcuteTask extends AbHttpExecuteTask {
    public ChargeHistoryExcuteTask(final Context ctxt) {
        setContext(ctxt);
    }
    @Override
    public NetBean task() {
        return CommonApi.getChargeHistory(_ctxt);
    }
}
