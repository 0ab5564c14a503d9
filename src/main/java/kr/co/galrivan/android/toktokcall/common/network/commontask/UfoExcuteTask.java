/*
 * Stores a Context. Its task() calls CommonApi.getNoticeAll, the same request NoticeExcuteTask
 * makes.
 */
package kr.co.galrivan.android.toktokcall.common.network.commontask;

import android.content.Context;

import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

public class UfoExcuteTask extends AbHttpExecuteTask {
    public UfoExcuteTask(final Context ctxt) {
        setContext(ctxt);
    }
    @Override
    public NetBean task() {
        return CommonApi.getNoticeAll(_ctxt);
    }
}
