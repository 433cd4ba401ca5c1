/*
 * Fragment that serves as an IAsyncResultCallback of Result. A final Result is reduced to an
 * integer code for onUiResult, partial results go to onAsyncResult, and errors go to onError, each
 * empty for subclasses to override. It also keeps a map from integer keys to objects, locked on
 * every access, for holding results between calls.
 */
package com.briletor.platform.control;

import android.app.Fragment;

import com.briletor.platform.common.IAsyncResultCallback;
import com.briletor.platform.model.Result;

import java.util.HashMap;
import java.util.Map;

public class IAsyncCallbackFragement extends Fragment implements IAsyncResultCallback<Result> {
	private Map<Integer,Object> mAsyncResultMap = new HashMap<Integer, Object>();
	@Override
	public final void onResult(Result result) {
		// A null result, a null code or a non-numeric code all give -1; for example, the code
		// "200" gives 200 and "ok" gives -1.
		int code = -1;
		if(result != null && result.code != null){
			try{
				code = Integer.valueOf(result.code);
			}catch (NumberFormatException nfe){
				
			}
		}

		onUiResult(code);
	}
	
	public void onUiResult(int code){};
	

	@Override
	public void onError(int errorCode) {
	}

	@Override
	public final void onPartResult(int progress, Result result) {
		onAsyncResult(result, progress);
	}

	public void onAsyncResult(Result result, int progress) {
		
	}
	
	public Class<? extends Result> getClassType(int progress){
		return Result.class;
	}

	@Override
	public boolean isWeakReferenced() {	
		return false;
	}
	
	public void putResult(int key,Object value){
		synchronized (mAsyncResultMap) {
			mAsyncResultMap.put(key, value);
		}
	}
	
	public Object getResult(int key){
		synchronized (mAsyncResultMap) {
			return mAsyncResultMap.get(key);
		}
	}
	
	public Object removeResult(int key){
		synchronized (mAsyncResultMap) {
			return mAsyncResultMap.remove(key);
		}
	}
	
	
}
