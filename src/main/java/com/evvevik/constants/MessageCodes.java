/*
 * Maps text message names to short numeric message codes in a static table that is filled once,
 * when the class loads. A name that is not in the table returns null, and unboxing that null into
 * a short throws NullPointerException. Code ranges follow the name families: 41xx for IPO entries,
 * 42xx for client, money, currency, stock and movement loads, 43xx for stock info, 44xx for order
 * entries, 45xx for trade date, market status and heartbeat, and 4600 for system messages.
 */
package com.evvevik.constants;

import java.util.HashMap;

public final class MessageCodes {
	// maps message names to their numeric message codes
	public static final HashMap<String, Short> codeByRequest;
	
	static {
		codeByRequest = new HashMap<String, Short>();
		codeByRequest.put("AddNewIPORequest", (short) 4100);
		codeByRequest.put("MarketStatus", (short) 4501);
		codeByRequest.put("ClearCashMovement", (short) 4207);
		codeByRequest.put("ReloadCashMovement", (short) 4208);
		codeByRequest.put("Money", (short) 4201);
		codeByRequest.put("Client", (short) 4200);
		codeByRequest.put("GetIPOApplicationDetail", (short) 4105);
		codeByRequest.put("GetIPOApplyDetail", (short) 4104);
		codeByRequest.put("GetIPODetail", (short) 4103);
		codeByRequest.put("GetIPOFinancingDetail", (short) 4107);
		codeByRequest.put("GetIPOList", (short) 4102);
		codeByRequest.put("GetIPOUpdateDetail", (short) 4106);
		codeByRequest.put("UpdateIPORequest", (short) 4101);
		codeByRequest.put("Heart", (short) 4502);
		// Start, item and End entries take three consecutive codes, for example 4214, 4215 and
		// 4216. Keys are matched exactly, so "Load Ctrade Start" and "Load CTrade" differ in case
		// and must be looked up exactly as written.
		codeByRequest.put("Load Ctrade Start", (short) 4214);
		codeByRequest.put("Load CTrade", (short) 4215);
		codeByRequest.put("Load Ctrade End", (short) 4216);
		codeByRequest.put("Curr", (short) 4202);
		codeByRequest.put("Order Check", (short) 4400);
		codeByRequest.put("Load Order Start", (short) 4211);
		codeByRequest.put("Load Order", (short) 4212);
		codeByRequest.put("Load Order End", (short) 4213);
		codeByRequest.put("Stock Info", (short) 4300);
		codeByRequest.put("Load Details Start", (short) 4217);
		codeByRequest.put("Load Details", (short) 4218);
		codeByRequest.put("Load Details End", (short) 4219);
		codeByRequest.put("ClearSecurityMovement", (short) 4209);
		codeByRequest.put("ReloadSecurityMovement", (short) 4210);
		codeByRequest.put("Clear Stock", (short) 4203);
		codeByRequest.put("Stock Start", (short) 4204);
		codeByRequest.put("Stock", (short) 4205);
		codeByRequest.put("Stock End", (short) 4206);
		codeByRequest.put("Sys Msg", (short) 4600);
		codeByRequest.put("TradeDate", (short) 4500);
		// Every order-status name from here down maps to 4404, so the code alone cannot tell which
		// status was meant.
		codeByRequest.put("Approval Rejected", (short) 4404);
		codeByRequest.put("Approval Required", (short) 4404);
		codeByRequest.put("Approving", (short) 4404);
		codeByRequest.put("Cancel", (short) 4404);
		codeByRequest.put("Filled", (short) 4404);
		codeByRequest.put("Host Reg", (short) 4404);
		codeByRequest.put("In Market", (short) 4404);
		codeByRequest.put("Market Close Cancel", (short) 4404);
		codeByRequest.put("Override Fail", (short) 4404);
		codeByRequest.put("Override Success", (short) 4404);
		codeByRequest.put("Overriding", (short) 4404);
		codeByRequest.put("Partially Filled", (short) 4404);
		codeByRequest.put("Reject New", (short) 4404);
		codeByRequest.put("Waiting", (short) 4404);
	}
}
