package com.evvevik.core.model;

/**
 * One record of the account summary.
 */
public final class AccountRecord {
	private final String[] fields;

	/**
	 * @param fields name, price, change, volume, turnover, rate, amount
	 */
	public AccountRecord(String[] fields) {
		this.fields = fields;
	}

	public String getName() {
		return fields[0];
	}

	public String getPrice() {
		return fields[1];
	}

	public String getChange() {
		return fields[2];
	}

	public String getVolume() {
		return fields[3];
	}

	public String getTurnover() {
		return fields[4];
	}

	public String getRate() {
		return fields[5];
	}

	public String getAmount() {
		return fields[6];
	}
}
