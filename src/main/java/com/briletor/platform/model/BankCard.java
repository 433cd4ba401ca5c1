/*
 * Plain holder of a card-bin lookup result: bank code and name, card type, return code and
 * message, and the signature with its type. All are strings filled by the constructor.
 */
package com.briletor.platform.model;

/**
 * 卡 BIN 查询的结果 (findCardBin.do 的 data.cardBin).
 */
public class BankCard {

	public String bank_code;
	public String bank_name;
	public String card_type;
	public String ret_code;
	public String ret_msg;
	public String sign;
	public String sign_type;

	public BankCard(String bank_code, String bank_name, String card_type, String ret_code, String ret_msg, String sign, String sign_type) {
		this.bank_code = bank_code;
		this.bank_name = bank_name;
		this.card_type = card_type;
		this.ret_code = ret_code;
		this.ret_msg = ret_msg;
		this.sign = sign;
		this.sign_type = sign_type;
	}
}
