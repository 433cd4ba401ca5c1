/*
 * Result subtype that adds smsCode, tied by @Model to the securityCode path.
 */
package com.briletor.platform.model;

import com.briletor.platform.json.Model;

public class SmsCodeResult extends Result {
    @Model(path = "securityCode")
    public String smsCode;
}
