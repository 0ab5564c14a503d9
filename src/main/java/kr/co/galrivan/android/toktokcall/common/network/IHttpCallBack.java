/*
 * Lets callers receive progress values and the final NetBean result from HttpAsyncTask.
 */
package kr.co.galrivan.android.toktokcall.common.network;

import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

public interface IHttpCallBack {
	
	public void httpProgressUpdate(int progress);
	
	public void doInBackground(Integer... values);
	
	public void httpPostExecute( NetBean result);
}
