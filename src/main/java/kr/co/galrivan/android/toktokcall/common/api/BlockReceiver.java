/*
 * Tracks outgoing calls and the phone's call state. When a number dialed on a SIM whose country is
 * "cn" starts with the current access number, it stores that number and opens DialingActivity.
 * When the call state later returns to idle, it renames matching call log entries. State lives in
 * static fields because each broadcast gets a new receiver instance, while the phone state
 * listener outlives it. onReceive registers the listener before handling the action.
 */
package kr.co.galrivan.android.toktokcall.common.api;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

public class BlockReceiver extends BroadcastReceiver {
    /**
     * Last call state acted on, so repeated reports of the same state are skipped. It only
     * advances while szToNumber is non-empty.
     */
    private static int pState = 0; 
    private static String szState = ""; 
    /**
     * Access number of the intercepted call. While it is empty, the listener ignores every state
     * change.
     */
    private static String szToNumber = ""; 
    /** The one listener registered; the next broadcast's listener replaces it. */
    private static PhoneStateListener listener;
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        //make context object -----------------
        _context = context;
        try{
        	
			// once a call to the access number ends, rewrite its call log entry
			if (listener != null) telManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			listener = new PhoneStateListener(){
			    @Override
			    public void onCallStateChanged(int state, String incomingNumber){
			    	Boolean isChanged = false;
			    	if(state == pState){
			    		return;
			    	}
			    	if ( szToNumber.length() > 0 ) {
			    		if ( state == TelephonyManager.CALL_STATE_IDLE ) {
				    		Log.i("PhoneInterceptor","IDLE : "+szToNumber);
				    		CommonConstant.MY_CALLING_PROCESS = "IDLE";
				    		
				    		long ltmp_toNum = Long.parseLong(szToNumber);
				    		
				    		// short delay before rewriting the call log entry
				    		try {
								Thread.sleep(300);
								ContentValues values = new ContentValues();
								values.put(Calls.NUMBER, "Toktok Calls");
								// The LIKE pattern '%' plus the number matches any entry ending in
								// the access number. For example, access number 123 matches both
								// 123 and +82123.
								context.getContentResolver().update(Calls.CONTENT_URI, values, "number like '%"+szToNumber+"'", null);
								Log.i("PhoneInterceptor","Update Call" + szToNumber);
								
							} catch (Exception e) {
								Log.d("PhoneInterceptor", "Exception=" + e);
							}
				    		
			    		} else if ( state == TelephonyManager.CALL_STATE_RINGING ) {
			    			Log.i("PhoneInterceptor","RINGING");
			    		} else if ( state == TelephonyManager.CALL_STATE_OFFHOOK ) {
			    			Log.i("PhoneInterceptor","OFFHOOK");
			    			CommonConstant.MY_CALLING_PROCESS = "OFFHOOK";
			    		}
			    	
			    		pState = state;
			    	}
			    }
			    			    
			    
			};
			telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			
			
			if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
				String tmpNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				CommonConstant.MY_CALLING_PROCESS = "OUTGOING";
				Log.i("PhoneInterceptor","OUTGOING : "+tmpNum + " , "+CommonConstant.MY_CUR_ACCESS_NUM);
				if (    
						CommonConstant.MY_SIM_COUNTRY.equals("cn")			&& 
						CommonConstant.MY_CUR_ACCESS_NUM != null			&&
						CommonConstant.MY_CUR_ACCESS_NUM.length() > 0       &&
						tmpNum.startsWith(CommonConstant.MY_CUR_ACCESS_NUM)
					) {
					szToNumber = CommonConstant.MY_CUR_ACCESS_NUM;
					onShowDialingView();
				} else {
					// Clearing it on other outgoing calls keeps a later idle state from rewriting
					// the log for a call that did not use the access number.
					szToNumber = "";
				}
			}
					
        }catch(Exception e){
        }
    }
    
    
    private Dialog webViewDialog;
	/**
	 * Set on each onReceive, and onShowDialingView depends on it being assigned first.
	 */
	private Context _context;
	public void onShowDialingView() {
    	Intent newintent = new Intent(_context
    			, DialingActivity.class);
    	// NEW_TASK is needed to start an activity from a receiver's context, which is not an
    	// activity.
    	newintent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        _context.startActivity(newintent);
    }
	
}
