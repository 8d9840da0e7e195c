package com.evvevik.core.packet.response;

/**
 * One order row of an order list.
 */
public final class QuoteEvent {
	private final String[] fields;

	/**
	 * @param fields orderId, stockCode, buy ("true"/"false"), price, status, orderTime, quantity,
	 *            filledQuantity, outstandingQuantity, remark, orderType, orderRef ("true"/"false")
	 */
	public QuoteEvent(String[] fields) {
		this.fields = fields;
	}

	public String getOrderId() {
		return fields[0];
	}

	public String getStockCode() {
		return fields[1];
	}

	public boolean isBuy() {
		return Boolean.parseBoolean(fields[2]);
	}

	public String getPrice() {
		return fields[3];
	}

	public String getStatus() {
		return fields[4];
	}

	public String getOrderTime() {
		return fields[5];
	}

	public String getQuantity() {
		return fields[6];
	}

	public String getFilledQuantity() {
		return fields[7];
	}

	public String getOutstandingQuantity() {
		return fields[8];
	}

	public String getRemark() {
		return fields[9];
	}

	public String getOrderType() {
		return fields[10];
	}

	public boolean getOrderRef() {
		return Boolean.parseBoolean(fields[11]);
	}
}
