/*
 * Maps numeric error codes to condition names held in a static table of 700 slots that init fills.
 * reasonOf fills the table whenever the init flag is unset, then looks the code up.
 */
package com.garlero.xmpp.utils;

public class XmppErrorType {
	// 错误代码与错误类型的对应关系
	protected static String reasons[];
	private static boolean is_init = false;

	protected static void init() {
		reasons = new String[700];
		for (int i = 0; i < 700; i++) {
			reasons[i] = null;
		}
		reasons[0] = "未知错误";
		
		reasons[302] = "gone";
		reasons[302] = "redirect";

		reasons[400] = "bad-request";
		reasons[400] = "jid-malformed";
		reasons[400] = "unexpected-condition";
		
		reasons[404] = "item-not-found";
		reasons[404] = "recipient-unavailable";
		reasons[404] = "remote-server-not-found";
		
		reasons[405] = "not-allowed";
		reasons[406] = "no-acceptable";
		reasons[408] = "request-timeout";
		reasons[409] = "conflict";

		reasons[500] = "interna-server-error";
		reasons[500] = "undefined-condition";
		reasons[500] = "resource-constraint";
		reasons[501] = "feature-not-implemented";
		reasons[502] = "remote-server-error";
		reasons[503] = "service-unavailable";
		reasons[504] = "remote-server-timeout";
	}

	/**
	 * A code with no entry falls back to its hundred-class entry: for 410, 410 / 100 * 100 = 400
	 * is read instead. Codes below 100 fall back to index 0. A class with no entry, such as 600,
	 * gives null. A code outside 0 to 699 throws ArrayIndexOutOfBoundsException.
	 */
	public static String reasonOf(int code) {
		if (!is_init)
			init();
		return reasons[code] != null ? reasons[code] : reasons[(code / 100) * 100];
	}
}
