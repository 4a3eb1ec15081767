/* Stand-in for the app's backend (which cannot be had): the calls of the "My" screens (my/): QR code, trade records, signed phones, the card list and card unbinding. */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.unionpay.Billing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class MyCalls {
	/** Order types shown as recharge records, with the app's transactionType (1 代缴, 2 充值, 3 短信). */
	private static final Map<String, Integer> TRADE_TYPES = new HashMap<>();

	static {
		TRADE_TYPES.put("withhold", 1);
		TRADE_TYPES.put("recharge", 2);
		TRADE_TYPES.put("sms", 3);
	}

	private MyCalls() {
	}

	static void register(BackendServer server) {
		State st = server.state();
		server.register("easyRecharge/queryUserQrcode", (req, s) -> {
			if (!loggedIn(req, s)) return Reply.fail(20003, "请先登录");
			String text = st.merchant().optString("clientShare") + " 推荐人：" + s.user().optString("phone");
			return Reply.ok(State.obj("qrCode", BackendServer.hex(qrPng(text))));
		});
		server.register("easyRecharge/queryTradeRecord", (req, s) -> {
			if (!loggedIn(req, s)) return Reply.fail(20003, "请先登录");
			int index = req.optInt("pageIndex", 1), size = req.optInt("pageSize", 10);
			if (index < 1 || size < 1) return Reply.fail(20020, "分页参数错误");
			String phone = req.optString("accountNum");
			List<JSONObject> mine = new ArrayList<>();
			for (int i = st.orders.size() - 1; i >= 0; i--) {
				JSONObject o = st.orders.get(i);
				if (s.userId.equals(o.optString("userId")) && TRADE_TYPES.containsKey(o.optString("type"))
						&& (phone.isEmpty() || phone.equals(o.optString("phone")))) mine.add(o);
			}
			mine.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
			JSONArray page = new JSONArray();
			for (int i = (index - 1) * size; i < Math.min(mine.size(), index * size); i++) page.put(record(st, mine.get(i)));
			return new Reply(0, "成功", page, mine.size());
		});
		server.register("easyRecharge/queryBindMerchantUser", (req, s) -> {
			if (!loggedIn(req, s)) return Reply.fail(20003, "请先登录");
			String card = req.optString("bankCardNum");
			JSONArray out = new JSONArray();
			for (JSONObject b : bindings(st, s.userId)) {
				JSONObject row = State.obj("bindAccountId", b.get("bindAccountId"), "accountNum", b.optString("accountNum"),
						"bankCardNum", cardNum(st, b), "threshold", b.optString("threshold"), "amount", b.optString("amount"));
				if (card.isEmpty() || card.equals(row.getString("bankCardNum"))) out.put(row);
			}
			return Reply.ok(out);
		});
		server.register("easyRecharge/updateBindMerchantUser", (req, s) -> {
			if (!loggedIn(req, s)) return Reply.fail(20003, "请先登录");
			List<JSONObject> targets = owned(st, s.userId, req.optString("bindAccountId"));
			if (targets == null) return Reply.fail(20021, "签约记录不存在");
			String threshold = req.optString("threshold"), amount = req.optString("amount"), cardId = req.optString("bindBankcardId");
			JSONObject card = null;
			if (!cardId.isEmpty()) {
				for (JSONObject c : cards(st, s.userId)) if (cardId.equals(c.optString("bindBankcardId"))) card = c;
				if (card == null) return Reply.fail(20023, "银行卡未签约");
			}
			if (!threshold.isEmpty() && !inList(st, "thresholdList", threshold)) return Reply.fail(20022, "阀值不在可选范围内");
			if (!amount.isEmpty() && !inList(st, "amountList", amount)) return Reply.fail(20022, "充值金额不在可选范围内");
			if (card == null && threshold.isEmpty() && amount.isEmpty()) return Reply.fail(20020, "没有要修改的内容");
			JSONArray out = new JSONArray();
			for (JSONObject b : targets) {
				JSONObject row = State.obj("bindAccountId", b.get("bindAccountId"));
				if (!threshold.isEmpty()) row.put("threshold", b.put("threshold", threshold).getString("threshold"));
				if (!amount.isEmpty()) row.put("amount", b.put("amount", amount).getString("amount"));
				if (card != null) {
					b.put("bindBankcardId", cardId).put("bankCardNum", card.getString("bankCardNum"));
					row.put("bankCardNum", card.getString("bankCardNum"));
				}
				out.put(row);
			}
			return Reply.ok(out);
		});
		server.register("easyRecharge/deleteBindMerchantUser", (req, s) -> {
			if (!loggedIn(req, s)) return Reply.fail(20003, "请先登录");
			List<JSONObject> targets = owned(st, s.userId, req.optString("bindAccountId"));
			if (targets == null) return Reply.fail(20021, "签约记录不存在");
			st.bindings.removeAll(targets);
			JSONArray out = new JSONArray();
			for (JSONObject b : targets) out.put(State.obj("bindAccountId", b.get("bindAccountId")));
			return Reply.ok(out);
		});
		server.register("easyRecharge/deletebindBankcard", (req, s) -> {
			if (!loggedIn(req, s)) return Reply.fail(20003, "请先登录");
			String cardId = req.optString("bindBankcardId");
			JSONObject card = null;
			for (JSONObject c : cards(st, s.userId)) if (cardId.equals(c.optString("bindBankcardId"))) card = c;
			if (card == null) return Reply.fail(20023, "银行卡未签约");
			for (JSONObject b : bindings(st, s.userId))
				if (card.getString("bankCardNum").equals(cardNum(st, b))) return Reply.fail(20024, "该银行卡尚有签约手机号，不能解除");
			// 解除签约经银联确认：付过qn后该卡即解除
			card.put("unbindQn", st.newId("QN"));
			return Reply.ok(State.obj("qn", card.getString("unbindQn")));
		});
	}

	private static boolean loggedIn(JSONObject req, Session s) {
		return s.userId != null && s.userId.equals(req.optString("userId"));
	}

	/** The user's cards bound now: verified (PayCalls) and not unbound; a card whose unbinding was paid is dropped. */
	static List<JSONObject> cards(State st, String userId) {
		st.cards.removeIf(c -> !c.optString("unbindQn").isEmpty() && Billing.isPaid(c.optString("unbindQn")));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : st.cards) if (userId.equals(c.optString("userId")) && PayCalls.verified(c)) out.add(c);
		return out;
	}

	static List<JSONObject> bindings(State st, String userId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject b : st.bindings) if (userId.equals(b.optString("userId")) && PayCalls.verified(b)) out.add(b);
		return out;
	}

	/** The binding's card number, from its card when it names one. */
	private static String cardNum(State st, JSONObject b) {
		for (JSONObject c : st.cards)
			if (!b.optString("bindBankcardId").isEmpty() && b.optString("bindBankcardId").equals(c.optString("bindBankcardId")))
				return c.optString("bankCardNum");
		return b.optString("bankCardNum");
	}

	/** The user's bindings named by comma-joined ids; null when none is named or one is not the user's. */
	private static List<JSONObject> owned(State st, String userId, String ids) {
		List<JSONObject> out = new ArrayList<>(), mine = bindings(st, userId);
		if (ids.trim().isEmpty()) return null;
		for (String id : ids.split(",")) {
			JSONObject found = null;
			for (JSONObject b : mine) if (b.optString("bindAccountId").equals(id.trim())) found = b;
			if (found == null) return null;
			if (!out.contains(found)) out.add(found);
		}
		return out;
	}

	/** fen is one of the merchant's list (in yuan) for that key. */
	private static boolean inList(State st, String key, String fen) {
		for (String yuan : st.merchant().optString(key).split(","))
			if (String.valueOf(Long.parseLong(yuan.trim()) * 100).equals(fen)) return true;
		return false;
	}

	private static JSONObject record(State st, JSONObject o) throws Exception {
		boolean paid = st.paid(o);
		JSONObject r = State.obj("orderId", o.get("orderId"), "tradeAmount", String.valueOf(o.optLong("amount")),
				"accountNum", o.optString("phone"), "createTime", o.optString("time"), "bankCardNum", o.optString("bankCardNum"),
				"transactionType", TRADE_TYPES.get(o.optString("type")), "status", paid ? 2 : 8, "shipStatus", paid ? 2 : 0);
		if (!paid) r.put("unionpayRspcode", "01").put("unionpayRespmsg", "银联未扣款，订单未支付");
		return r;
	}

	/** A QR code of text as PNG bytes, 4 pixels a module. */
	static byte[] qrPng(String text) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 2);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
		BufferedImage img = new BufferedImage(m.getWidth() * 4, m.getHeight() * 4, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, m.get(x / 4, y / 4) ? 0xff000000 : 0xffffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
