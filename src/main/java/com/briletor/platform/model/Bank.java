/*
 * Plain holder for one bank's code, name, remark and its today, tomonth and toonce values, all
 * kept as strings; the no-argument constructor leaves every field null.
 */
package com.briletor.platform.model;

/**
 * 银行及其限额 (findBankLimit.do 的一行).
 */
public class Bank {

	public String bank_code;
	public String bank_name;
	public String remark;
	public String today;
	public String tomonth;
	public String toonce;

	public Bank() {
	}

	public Bank(String bank_code, String bank_name, String remark, String today, String tomonth, String toonce) {
		this.bank_code = bank_code;
		this.bank_name = bank_name;
		this.remark = remark;
		this.today = today;
		this.tomonth = tomonth;
		this.toonce = toonce;
	}
}
