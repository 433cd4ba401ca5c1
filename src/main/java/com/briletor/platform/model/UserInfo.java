/*
 * Holds a user's profile, flags and account figures. Each public field is tied to a JSON key by
 * the path in its @Model annotation. Two updateFrom overloads merge newer data in: one takes
 * another UserInfo and applies per-field rules, the other writes matching JSON keys straight into
 * fields by reflection. Both clear the cached JSON string when anything changed, so the next
 * toJsonStrings call rebuilds it from the current fields. The static helpers read "1"-style flag
 * strings.
 */
package com.briletor.platform.model;

import android.text.TextUtils;

import com.briletor.platform.json.Model;
import com.briletor.platform.log.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 *
 */
public class UserInfo extends Result {

	private String mJsonResult;
	
	/**
	 * 用户注册时间
	 */
	@Model(path = "regisDate")
	public String regisDate;

	/**
	 * 用户等级
	 */
	@Model(path = "category")
	public int category;
	
	/**
	 * 手机号
	 */
	@Model(path = "phoneNumber")
	public String phoneNumber;
	/**
	 * 用户的姓名
	 */
	@Model(path = "fullName")
	public String fullName;

	/**
	 * 用户的身份证
	 */
	@Model(path = "idNumber")
	public String idNumber;

	/**
	 * 是否验证了富友实名认证信息
	 */
	@Model(path = "fuiouValid")
	public String fuiouValid;

    /**
     * True for anything except exactly "0" or "false". A null or empty value therefore counts as
     * verified: null gives true, "0" gives false, "1" gives true.
     */
    public boolean isFuyouValid() {
        return !TextUtils.equals(fuiouValid, "0") && !TextUtils.equals(fuiouValid, "false");
    }

    /**
     * Only category 1 counts as new; 0 or 2 give false.
     */
    public static boolean isNew(int category) {
        return category == 1;
    }
	
	/**
	 * 用户的email
	 */
	@Model(path = "email")
	public String email;

	/**
	 * 用户的账号
	 */
	@Model(path = "userName")
	public String userName;

	/**
	 * 用户的主键
	 */
	@Model(path = "userId")
	public String userId;

	
	/**
	 * 用户的会员分数
	 */
	@Model(path = "userScore")
	public String userScore;
	
	/**
	 * 用户的邀请码
	 */
	@Model(path = "inviteCode")
	public String inviteCode;
	
	/**
	 * 用户的会员等级
	 */
	@Model(path = "userLevel")
	public String userLevel;
	
	/**
	 * 累计投资金额
	 */
	@Model(path = "TotalAmount")
	public double totalAmount;
	/**
	 * 投资冻结金额
	 */
	@Model(path = "InvestAmount")
	public double investAmount;
	/**
	 * 投资利润
	 */
	@Model(path = "InvestProfit")
	public double investProfit;
	
	/**
	 * 累计提现
	 */
	@Model(path = "ActualProfit")
	public double actualProfit;
	/**
	 * 存管总资产
	 */
	@Model(path = "AccountTotal")
	public double accountTotal;
	/**
	 * 冻结金额（存管户）
	 */
	@Model(path = "FreezAmount")
	public double freezAmount;
	/**
	 * 可用余额（存管户）
	 */
	@Model(path = "freeTotal")
	public double freeTotal;
	
	/**
	 * 银行编号
	 */
	@Model(path="bankCode1")
	public String bankCode1;
	/**
	 * 银行名称
	 */
	@Model(path = "bankName1")
	public String bankName1;
	/**
	 * 银行卡号
	 */
	@Model(path = "bankCardNo1")
	public String bankCardNo1;
	/**
	 * 是否已绑卡
	 */
	@Model(path = "isBankCard")
	public String isBankCard;
	/**
	 * True only for the exact string "1", so "true" or "01" give false.
	 */
	public static boolean isBankCard(String isBankCard) {
		return isBankCard.equals("1");
	}
	/**
	 * 是否已修改用户名
	 */
	@Model(path = "isUserName")
	public String isUserName;

	/**
	 * Same exact-"1" rule as isBankCard, applied to the user-name-changed flag.
	 */
	public static boolean isUserName(String isUserName) {
		return isUserName.equals("1");
	}
	/**
	 * 是否已设置交易密码
	 */
	@Model(path = "isPassword")
	public String isPassword;

	/**
	 * Same exact-"1" rule, applied to the trade-password flag.
	 */
	public static boolean isPassword(String isPassword) {
		return isPassword.equals("1");
	}

	/**
	 * Returns the cached string while it is non-empty. It rebuilds only after an updateFrom call
	 * has cleared it.
	 */
	public String toJsonStrings() {
		if (!TextUtils.isEmpty(mJsonResult))
			return mJsonResult;

		JSONObject jsonObj = new JSONObject();
		// getFields returns public fields only, including public @Model fields inherited from
		// Result, so those are serialized as well.
		final Field[] fields = this.getClass().getFields();
		for (Field field : fields) {
			Model model = field.getAnnotation(Model.class);
			if (model != null) {
				// Only the first path entry is used as the JSON key.
				String path = model.path()[0];
				try {
					// Primitive fields are boxed, for example totalAmount 12.5 becomes a Double.
					// org.json removes the key when the value is null, so null strings are left
					// out. A field whose put throws is skipped silently and the rest continue.
					jsonObj.put(path, field.get(this));
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				} catch (JSONException e) {
				}
			}
		}

		// The cache stays until an updateFrom call reports a change.
		mJsonResult = jsonObj.toString();

		return mJsonResult;
	}

	/**
	 * Strings are copied only when non-empty and different, so an empty incoming value never
	 * clears a stored one. Doubles are copied whenever they differ, including to 0. category and
	 * regisDate are not copied here.
	 */
	public boolean updateFrom(UserInfo userInfo) {
		// The result is true when at least one field was overwritten. A null argument leaves
		// everything as it is and returns false.
		boolean updated = false;
		if (userInfo != null) {

			if (!TextUtils.isEmpty(userInfo.phoneNumber)
					&& !TextUtils.equals(userInfo.phoneNumber, phoneNumber)) {
				updated = true;
				phoneNumber = userInfo.phoneNumber;
			}

			if (!TextUtils.isEmpty(userInfo.fullName)
					&& !TextUtils.equals(userInfo.fullName, fullName)) {
				updated = true;
				fullName = userInfo.fullName;
			}

			if (!TextUtils.isEmpty(userInfo.idNumber)
					&& !TextUtils.equals(userInfo.idNumber, idNumber)) {
				updated = true;
				idNumber = userInfo.idNumber;
			}

			if (!TextUtils.isEmpty(userInfo.fuiouValid)
					&& !TextUtils.equals(userInfo.fuiouValid, fuiouValid)) {
				updated = true;
				fuiouValid = userInfo.fuiouValid;
			}
			if (!TextUtils.isEmpty(userInfo.email)
					&& !TextUtils.equals(userInfo.email, email)) {
				updated = true;
				email = userInfo.email;
			}
			if (!TextUtils.isEmpty(userInfo.userName)
					&& !TextUtils.equals(userInfo.userName, userName)) {
				updated = true;
				userName = userInfo.userName;
			}
			if (!TextUtils.isEmpty(userInfo.userId)
					&& !TextUtils.equals(userInfo.userId, userId)) {
				updated = true;
				userId = userInfo.userId;
			}
			if (!TextUtils.isEmpty(userInfo.userScore)
					&& !TextUtils.equals(userInfo.userScore, userScore)) {
				updated = true;
				userScore = userInfo.userScore;
			}
			
			if (!TextUtils.isEmpty(userInfo.inviteCode)
					&& !TextUtils.equals(userInfo.inviteCode, inviteCode)) {
				updated = true;
				inviteCode = userInfo.inviteCode;
			}
			
			if (!TextUtils.isEmpty(userInfo.userLevel)
					&& !TextUtils.equals(userInfo.userLevel, userLevel)) {
				updated = true;
				userLevel = userInfo.userLevel;
			}
			
			// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
			// For example, stored 0.0 against incoming -0.0 still counts as a change.
			if (Double.compare(totalAmount, userInfo.totalAmount) != 0) {
				updated = true;
				totalAmount = userInfo.totalAmount;
			}
			if (Double.compare(investAmount, userInfo.investAmount) != 0) {
				updated = true;
				investAmount = userInfo.investAmount;
			}
			
			if (Double.compare(investProfit, userInfo.investProfit) != 0) {
				updated = true;
				investProfit = userInfo.investProfit;
			}
			if (Double.compare(actualProfit, userInfo.actualProfit) != 0) {
				updated = true;
				actualProfit = userInfo.actualProfit;
			}
			if (Double.compare(accountTotal, userInfo.accountTotal) != 0) {
				updated = true;
				accountTotal = userInfo.accountTotal;
			}
			if (Double.compare(freezAmount, userInfo.freezAmount) != 0) {
				updated = true;
				freezAmount = userInfo.freezAmount;
			}
			if (Double.compare(freeTotal, userInfo.freeTotal) != 0) {
				updated = true;
				freeTotal = userInfo.freeTotal;
			}
			// The real-name, card and trade-password flags and the bound card change on the server
			// (real-name check, card binding), so they follow the refreshed info too.
			if (!TextUtils.isEmpty(userInfo.isUserName) && !TextUtils.equals(userInfo.isUserName, isUserName)) {
				updated = true;
				isUserName = userInfo.isUserName;
			}
			if (!TextUtils.isEmpty(userInfo.isBankCard) && !TextUtils.equals(userInfo.isBankCard, isBankCard)) {
				updated = true;
				isBankCard = userInfo.isBankCard;
			}
			if (!TextUtils.isEmpty(userInfo.isPassword) && !TextUtils.equals(userInfo.isPassword, isPassword)) {
				updated = true;
				isPassword = userInfo.isPassword;
			}
			if (!TextUtils.isEmpty(userInfo.bankCode1) && !TextUtils.equals(userInfo.bankCode1, bankCode1)) {
				updated = true;
				bankCode1 = userInfo.bankCode1;
			}
			if (!TextUtils.isEmpty(userInfo.bankName1) && !TextUtils.equals(userInfo.bankName1, bankName1)) {
				updated = true;
				bankName1 = userInfo.bankName1;
			}
			if (!TextUtils.isEmpty(userInfo.bankCardNo1) && !TextUtils.equals(userInfo.bankCardNo1, bankCardNo1)) {
				updated = true;
				bankCardNo1 = userInfo.bankCardNo1;
			}
		}
		// Clearing the cache here keeps toJsonStrings consistent with the merged fields.
		if (updated) {
			mJsonResult = null;
		}
		return updated;
	}

	/**
	 * Unlike the UserInfo overload, values are written raw, including empty strings, and no
	 * comparison is made. For example, {"email":""} sets email to "" and returns true, even when
	 * email was already "".
	 */
	public boolean updateFrom(String jsonString) {
		boolean updated = false;

		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject jsonSource = new JSONObject(jsonString);

				// The keys are gathered into a set so each annotated field needs one lookup.
				Iterator<String> iterator = jsonSource.keys();
				Set<String> keySet = new HashSet<String>();
				while (iterator.hasNext()) {
					keySet.add(iterator.next());
				}

				// An empty object such as {} writes nothing and returns false.
				if (!keySet.isEmpty()) {
					final Field[] fields = this.getClass().getFields();
					for (Field field : fields) {
						Model model = field.getAnnotation(Model.class);
						if (model != null) {
							String path = model.path()[0];
							if (keySet.contains(path)) {
								try {
									// A value of the wrong type, such as "userId": 123 for the
									// String field, throws IllegalArgumentException. It is logged,
									// that field keeps its old value, and the loop moves on.
									Object obj = jsonSource.get(path);
									field.set(this, obj);
									updated = true;
								} catch (IllegalAccessException e) {
									Log.printError(getClass().getSimpleName(),
											e);
								} catch (IllegalArgumentException e) {
									Log.printError(getClass().getSimpleName(),
											e);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// Malformed text fails in the JSONObject constructor before any field is written,
				// so the method returns false.
				Log.printError(getClass().getSimpleName(), e);
				return false;
			}
		}

		if (updated) {
			mJsonResult = null;
		}

		return updated;
	}

	/**
	 * Falls back from fullName to userName to phoneNumber, skipping null or empty values. With
	 * fullName "" and userName "abc" it returns "abc". If all three are empty, the result is
	 * phoneNumber as it is, possibly null.
	 */
	public String getProperName() {
		String resString = fullName;
		if (TextUtils.isEmpty(resString)) {
			resString = userName;
		}

		if (TextUtils.isEmpty(resString)) {
			resString = phoneNumber;
		}

		return resString;
	}
}
