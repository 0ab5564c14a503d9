/*
 * Runs one AbHttpExecuteTask off the main thread and passes its NetBean to an optional
 * IHttpCallBack on the main thread. If the result is flagged as a timeout, a toast is shown first.
 */
package kr.co.galrivan.android.toktokcall.common.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;
import kr.co.galrivan.android.toktokcall.common.network.commontask.AbHttpExecuteTask;

public class HttpAsyncTask extends AsyncTask<AbHttpExecuteTask, Integer, NetBean>{

	private Context context;
	private IHttpCallBack mCallback = null;
	protected boolean isAutoCheckError = true;
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public HttpAsyncTask(Context mContext, IHttpCallBack mCallback){
		this.mCallback = mCallback;
		this.context = mContext;
	}
	
	@Override
	protected NetBean doInBackground(AbHttpExecuteTask... params) {
		NetBean returnValue = null;
		
		// Only the first task is run and any others are ignored; calling with no tasks yields
		// null.
		if(params.length > 0){
			returnValue = params[0].task();
		}
		
		return returnValue;		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(mCallback != null){
			// Only the first progress value is forwarded.
			mCallback.httpProgressUpdate(values[0]);
		}
	}

	@Override
	protected void onPostExecute(NetBean result) {
		// A null result skips the toast but is still passed to the callback.
		if(result != null && result.IsTimeOutException){
			Toast.makeText(getContext(), "The network connection has been lost.\nPlease check your network connection or try again", Toast.LENGTH_SHORT).show();
		}
		
		if(mCallback != null){
			mCallback.httpPostExecute(result);
		}
	
	}
	
	/**
	 * Returns this so the setting can be chained before execute.
	 */
	public HttpAsyncTask setAutoCheckError(boolean isCheck){
		this.isAutoCheckError = isCheck;
		return this;
	}
	
	public boolean checkCommonNetwork(String error_code, String error_msg){
		// Returns true only when error_code is exactly "0"; a null code gives false, and error_msg
		// is never read.
		if(error_code != null && error_code.equals("0")){
			return true;
		}return false;
	}

}
