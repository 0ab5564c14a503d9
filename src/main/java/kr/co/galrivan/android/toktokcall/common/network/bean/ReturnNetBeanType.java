package kr.co.galrivan.android.toktokcall.common.network.bean;

/**
 * Description : Return type for network
 */

public enum ReturnNetBeanType {
    /**
     * Two result shapes, matching the JsonObject and JsonArray fields of NetBean.
     */
    Object,
    Array
}
