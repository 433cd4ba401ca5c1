/*
 * Result subtype that adds one token field under the @Model path token.
 */
package com.briletor.platform.model;

import com.briletor.platform.json.Model;

/**
 * 请求token后返回的结果
 */
public class TokenResult extends Result {
    @Model(path = "token")
    public String token;
}
