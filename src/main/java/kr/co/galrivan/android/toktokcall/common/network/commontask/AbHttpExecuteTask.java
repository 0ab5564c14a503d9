/*
 * Base for background network jobs. A subclass stores a Context through setContext, then task()
 * performs one call and returns its NetBean.
 */
package kr.co.galrivan.android.toktokcall.common.network.commontask;

import android.content.Context;

import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

/**
 * Description : Define behavior on background runnable
 */

public abstract class AbHttpExecuteTask {
    /**
     * Null until setContext runs. Every subclass here sets it in its constructor.
     */
    protected Context _ctxt;

    abstract public NetBean task();

    public void setContext(Context ctxt) {
        _ctxt = ctxt;
    }

}
