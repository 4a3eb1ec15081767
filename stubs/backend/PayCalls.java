/*
 * Stand-in for the app's backend (which cannot be had): top-up, repayment, card binding and the
 * signing of phones for automatic top-up. Money moves only through Billing: an order's tn, and the
 * qn of a card or binding verified through UnionPay, count once Billing.isPaid says so; a direct
 * debit calls Billing.charge.
 */
package backend;

import com.unionpay.Billing;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

final class PayCalls {
	private PayCalls() {
	}

	static void register(BackendServer server) {
		State st = server.state();
		server.register("easyRecharge/checkAccount", (req, s) -> {
			if (!st.merchant().optString("clientId").equals(req.optString("clientId"))) return Reply.fail(20010, "客户端不存在");
			JSONObject p = st.phone(req.optString("accountNum"));
			if (p == null) return Reply.fail(20004, "暂不支持该号码的代扣办理");
			return Reply.ok(new JSONObject().put("accountType", p.optString("accountType", "YF")));
		});
		server.register("easyRecharge/recharge", (req, s) -> {
			JSONObject m = st.merchant();
			if (!m.optString("merchantId").equals(req.optString("merchantId"))) return Reply.fail(20011, "商户不存在");
			if (!req.optString("userId").isEmpty() && !req.optString("userId").equals(s.userId())) return Reply.fail(20003, "请先登录");
			String phone = req.optString("rechargePhone"), card = req.optString("bankCardNum");
			if (!phone.matches("1\\d{10}")) return Reply.fail(20020, "充值号码有误");
			if (!card.matches("\\d{16,19}")) return Reply.fail(20021, "银行卡号有误");
			long amount = fen(req.optString("tradeAmount"));
			if (!inList(m.optString("activeAmountList"), amount)) return Reply.fail(20022, "充值金额有误");
			boolean debit = "2".equals(m.optString("activeConsumptionChannel"));
			if (debit && s.userId() == null) return Reply.fail(20003, "请先登录");
			if (debit && card(st, s.userId(), card) == null) return Reply.fail(20023, "请先绑定银行卡");
			JSONObject o = order(st, "recharge", s.userId(), phone, amount).put("bankCardNum", card);
			if (!debit) return Reply.ok(new JSONObject().put("payData", o.getString("tn")));
			return Billing.charge(o.getString("tn")) ? Reply.ok(new JSONArray()) : Reply.fail(20024, "银行扣款失败");
		});
		server.register("easyRecharge/creditCardPayments", (req, s) -> {
			if (!st.merchant().optString("merchantId").equals(req.optString("merchantId"))) return Reply.fail(20011, "商户不存在");
			if (!req.optString("userId").isEmpty() && !req.optString("userId").equals(s.userId())) return Reply.fail(20003, "请先登录");
			String card = req.optString("creditCard");
			if (!card.matches("\\d{16,19}")) return Reply.fail(20021, "信用卡卡号有误");
			long amount = fen(req.optString("tradeAmount"));
			if (amount <= 0) return Reply.fail(20022, "还款金额有误");
			JSONObject o = order(st, "repayment", s.userId(), "", amount).put("creditCard", card);
			return Reply.ok(new JSONObject().put("payData", o.getString("tn")));
		});
		server.register("easyRecharge/bindBankcard", (req, s) -> {
			if (s.userId() == null || !s.userId().equals(req.optString("userId"))) return Reply.fail(20003, "请先登录");
			String num = req.optString("bankCardNum");
			if (!num.matches("\\d{16,19}")) return Reply.fail(20021, "银行卡号有误");
			JSONObject c = bind(st, s.userId(), num);
			return Reply.ok(new JSONObject().put("qn", verified(c) ? "" : c.optString("qn")));
		});
		server.register("easyRecharge/bindMerchantUser", (req, s) -> {
			Reply r = signable(st, req, s);
			if (r != null) return r;
			JSONObject c = null;
			for (JSONObject x : MyCalls.cards(st, s.userId())) if (x.optString("bindBankcardId").equals(req.optString("bindBankcardId"))) c = x;
			if (c == null) return Reply.fail(20025, "银行卡未绑定");
			sign(st, req, c, "");
			return Reply.ok(new JSONArray());
		});
		server.register("easyRecharge/bindBankcardAndAccount", (req, s) -> {
			Reply r = signable(st, req, s);
			if (r != null) return r;
			String num = req.optString("bankCardNum");
			if (!num.matches("\\d{16,19}")) return Reply.fail(20021, "银行卡号有误");
			JSONObject c = bind(st, s.userId(), num);
			String qn = verified(c) ? "" : c.optString("qn");
			sign(st, req, c, qn);
			return Reply.ok(new JSONObject().put("qn", qn));
		});
	}

	/** A card or binding holds once its qn (its verification through UnionPay) is paid, or when it had none. */
	static boolean verified(JSONObject row) {
		String qn = row.optString("qn");
		return qn.isEmpty() || Billing.isPaid(qn);
	}

	/** The user's card of that number (bound, or still to be verified), or null. */
	private static JSONObject card(State st, String userId, String num) {
		for (JSONObject c : st.cards) if (c.optString("userId").equals(userId) && c.optString("bankCardNum").equals(num)) return c;
		return null;
	}

	/** The user's card of that number; a new one gets a qn to verify it through UnionPay. */
	private static JSONObject bind(State st, String userId, String num) {
		JSONObject c = card(st, userId, num);
		if (c == null) {
			c = State.obj("bindBankcardId", st.newId("B"), "userId", userId, "bankCardNum", num, "qn", st.newId("QN"));
			st.cards.add(c);
		}
		return c;
	}

	/** An order whose tn also tells the payment page its amount. */
	private static JSONObject order(State st, String type, String userId, String phone, long amount) throws Exception {
		JSONObject o = st.addOrder(type, userId == null ? "" : userId, phone, amount);
		return o.put("tn", o.getString("tn") + ";amount=" + amount);
	}

	/** null when the logged-in user may sign this phone with these settings; else the refusal. */
	private static Reply signable(State st, JSONObject req, Session s) {
		if (s.userId() == null || !s.userId().equals(req.optString("userId"))) return Reply.fail(20003, "请先登录");
		String phone = req.optString("accountNum"), type = req.optString("accountType");
		JSONObject p = st.phone(phone);
		if (p == null || !p.optString("accountType", "YF").equals(type)) return Reply.fail(20026, "号码类型不符");
		JSONObject m = st.merchant();
		if ("YF".equals(type) && !(inList(m.optString("thresholdList"), fen(req.optString("threshold")))
				&& inList(m.optString("amountList"), fen(req.optString("amount"))))) return Reply.fail(20027, "阈值或金额有误");
		for (JSONObject b : st.bindings) if (b.optString("accountNum").equals(phone) && verified(b)) return Reply.fail(20028, "该号码已办理代扣");
		return null;
	}

	/** A binding of the phone to the card; a YF one also keeps its threshold and amount (fen). */
	private static void sign(State st, JSONObject req, JSONObject card, String qn) throws Exception {
		JSONObject b = State.obj("bindAccountId", st.newId("A"), "userId", card.optString("userId"), "accountNum", req.optString("accountNum"),
				"accountType", req.optString("accountType"), "bankCardNum", card.optString("bankCardNum"),
				"bindBankcardId", card.optString("bindBankcardId"), "qn", qn, "createTime", State.now());
		if ("YF".equals(req.optString("accountType"))) b.put("threshold", req.optString("threshold")).put("amount", req.optString("amount"));
		// The user's unpaid earlier try of the phone gives way to this one (signable refuses a paid one).
		st.bindings.removeIf(x -> x.optString("accountNum").equals(b.optString("accountNum")) && x.optString("userId").equals(b.optString("userId")));
		st.bindings.add(b);
	}

	private static long fen(String s) {
		return s.matches("\\d{1,12}") ? Long.parseLong(s) : -1;
	}

	/** Whether amount (fen) is one of the list's yuan values, e.g. "10,20,30". */
	private static boolean inList(String yuanList, long amount) {
		for (String y : yuanList.split(","))
			if (amount > 0 && new BigDecimal(y.trim()).movePointRight(2).compareTo(BigDecimal.valueOf(amount)) == 0) return true;
		return false;
	}
}
