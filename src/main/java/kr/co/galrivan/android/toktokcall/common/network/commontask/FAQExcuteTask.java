/*
 * Fetches all FAQ entries. The constructor stores the Context, and task() returns the NetBean from
 * CommonApi.getFAQAll.
 */
package kr.co.galrivan.android.toktokcall.common.network.commontask;

import android.content.Context;

import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

public class FAQExcuteTask extends AbHttpExecuteTask {
    public FAQExcuteTask(final Context ctxt) {
        setContext(ctxt);
    }
    @Override
    public NetBean task() {
        return CommonApi.getFAQAll(_ctxt);
    }
}
