/*
 * Runs the agent app update request. The constructor keeps the Context and the parameter table,
 * and task() passes both to CommonApi.getAppAgentUpdate and returns its NetBean.
 */
package kr.co.galrivan.android.toktokcall.common.network.commontask;

import android.content.Context;

import java.util.Hashtable;

import kr.co.galrivan.android.toktokcall.common.api.CommonApi;
import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

/**
 * Description : Agent app update task
 */

public class AgentExcuteTask extends AbHttpExecuteTask {
    /**
     * The caller's table is stored by reference, so entries changed before task() runs are the
     * ones sent.
     */
    Hashtable<String, String> params;

    public AgentExcuteTask(final Context ctxt, Hashtable<String, String> params) {
        setContext(ctxt);
        this.params = params;
    }
    @Override
    public NetBean task() {
        return CommonApi.getAppAgentUpdate(_ctxt, params);
    }
}
