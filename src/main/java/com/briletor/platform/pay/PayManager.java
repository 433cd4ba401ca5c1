/*
 * Instances come only from createpayManager, a new one per call.
 */
package com.briletor.platform.pay;

public class PayManager {
	
	/* 私有构造 */
	private PayManager() {

	}
	
	public static PayManager createpayManager() {
		return new PayManager();
	}

}
