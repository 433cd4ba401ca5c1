package com.briletor.platform.model;

import com.briletor.platform.json.Model;

/**
 * 用户新手标状态查询
 *
 */
public class UserNewerStatusResult extends Result {

	/**
	 * 新手标查询状态
	 */
	@Model(path = "category")
	public int category;
	
}
