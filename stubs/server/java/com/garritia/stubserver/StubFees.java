// Stand-in for the school's fees server: dues, transactions, checksums and receipts for StubServer.
package com.garritia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.garritia.stubserver.StubServer.answer;
import static com.garritia.stubserver.StubServer.arr;
import static com.garritia.stubserver.StubServer.copy;
import static com.garritia.stubserver.StubServer.money;
import static com.garritia.stubserver.StubServer.number;
import static com.garritia.stubserver.StubServer.obj;
import static com.garritia.stubserver.StubServer.objects;
import static com.garritia.stubserver.StubServer.s;

final class StubFees {

    private StubFees() {
    }

    static JsonObject findGroup(JsonObject campus, String session, String groupConfigId) {
        for (JsonObject g : objects(arr(campus, "feeGroups"))) {
            if (s(g, "session").equals(session) && s(g, "groupConfigId").equals(groupConfigId)) return g;
        }
        return null;
    }

    static JsonObject findHead(JsonObject group, String feesHeadValueId) {
        for (JsonObject h : objects(arr(group, "heads"))) if (s(h, "feesHeadValueId").equals(feesHeadValueId)) return h;
        return null;
    }

    /** A head's amount less what the data and the app's payments have paid on it (never below 0). */
    static BigDecimal balance(StubServer server, JsonObject student, JsonObject head) {
        String id = s(head, "feesHeadValueId");
        BigDecimal bal = number(s(head, "amount"));
        for (JsonObject p : objects(arr(student, "payments"))) {
            if (s(p, "feesHeadValueId").equals(id)) bal = bal.subtract(number(s(p, "amount")));
        }
        Map<String, BigDecimal> paid = server.payments.get(s(student, "pId"));
        if (paid != null && paid.containsKey(id)) bal = bal.subtract(paid.get(id));
        return bal.max(BigDecimal.ZERO);
    }

    /** One fee group as the app reads it: its heads with a balance, the totals and the paytm settings. */
    static JsonObject group(StubServer server, JsonObject student, JsonObject g) {
        JsonObject o = new JsonObject();
        copy(o, g, "groupName", "groupConfigId", "getway", "bankAccNo", "bankAccName", "bankName", "bankId");
        o.addProperty("totalDiscount", "0");
        BigDecimal total = BigDecimal.ZERO, due = BigDecimal.ZERO;
        JsonArray heads = new JsonArray();
        int ctr = 0;
        for (JsonObject h : objects(arr(g, "heads"))) {
            BigDecimal amount = number(s(h, "amount")), bal = balance(server, student, h);
            if (bal.signum() <= 0) continue;
            LocalDate dueDate = StubServer.day(s(h, "dueDate"), StubServer.DAY);
            boolean isDue = dueDate == null || !dueDate.isAfter(LocalDate.now());
            total = total.add(bal);
            if (isDue) due = due.add(bal);
            JsonObject d = new JsonObject();
            copy(d, h, "headName", "installmentName", "dueDate", "feesHeadValueId");
            d.addProperty("refundFlag", "N");
            d.addProperty("feesAmount", money(amount));
            d.addProperty("feesMinusDeductionAmount", money(amount));
            d.addProperty("paidAmount", money(amount.subtract(bal)));
            d.addProperty("balFeesAmout", money(bal));
            d.addProperty("ctr", String.valueOf(++ctr));
            d.addProperty("dueHead", isDue ? "Y" : "N");
            heads.add(d);
        }
        o.addProperty("totalBalaceAmount", money(total));
        o.addProperty("currDueBal", money(due));
        o.add("groupDetails", heads);
        JsonObject p = new JsonObject();
        copy(p, obj(g, "paytm"), "mid", "industry_type_id", "channel_id", "website", "callback_url", "merchantKey");
        JsonArray paytm = new JsonArray();
        paytm.add(p);
        o.add("paytmChecksum", paytm);
        return o;
    }

    static JsonObject initiate(StubServer server, JsonObject req) {
        List<JsonObject> dtos = objects(arr(req, "feesOnlineTransactionDTO"));
        if (dtos.isEmpty()) return answer("400", "feesOnlineTransactionDTO is missing");
        JsonObject dto = dtos.get(0), st = server.feesStudent(dto);
        if (st == null) return answer("404", "No student " + s(dto, "pId") + " in this campus");
        JsonObject c = server.campusOf(st);
        JsonObject r;
        if (s(c, "freezeTransaction").equalsIgnoreCase("true")) {
            r = answer("200", "Payments are frozen");
            r.addProperty("freezeTransaction", "true");
            r.addProperty("freezeTransactionMessage", s(c, "freezeTransactionMessage"));
            r.add("pinnacleTransactionId", new JsonArray());
            return r;
        }
        List<JsonObject> details = objects(arr(dto, "feesDetails"));
        JsonObject group = details.isEmpty() ? null : findGroup(c, s(dto, "academicYear"), s(details.get(0), "groupConfigId"));
        if (group == null) return answer("400", "Unknown fee group for " + s(dto, "academicYear"));
        BigDecimal amount = number(s(details.get(0), "amountPaid"));
        if (amount == null || amount.signum() <= 0) return answer("400", "amountPaid must be a positive amount");
        List<String> headIds = new ArrayList<>();
        BigDecimal open = BigDecimal.ZERO;
        for (JsonObject gd : objects(arr(details.get(0), "groupDetails"))) {
            JsonObject head = findHead(group, s(gd, "feesHeadValueId"));
            if (head == null) return answer("400", "Unknown fee head " + s(gd, "feesHeadValueId"));
            headIds.add(s(head, "feesHeadValueId"));
            open = open.add(balance(server, st, head));
        }
        if (headIds.isEmpty()) return answer("400", "No fee heads chosen");
        if (amount.compareTo(open) > 0) return answer("400", "Amount " + money(amount) + " is more than the balance " + money(open));
        StubServer.Transaction t = new StubServer.Transaction();
        t.id = s(c, "code") + "TXN" + String.format("%05d", server.transactions.size() + 1);
        t.pId = s(st, "pId");
        t.campus = s(c, "code");
        t.academicYear = s(dto, "academicYear");
        t.groupConfigId = s(group, "groupConfigId");
        t.amount = amount;
        t.headIds = headIds;
        server.transactions.put(t.id, t);
        r = answer("200", "Transaction " + t.id + " started");
        r.addProperty("freezeTransaction", "false");
        r.addProperty("freezeTransactionMessage", "");
        JsonArray ids = new JsonArray();
        ids.add(t.id);
        r.add("pinnacleTransactionId", ids);
        return r;
    }

    static JsonObject checksum(StubServer server, JsonObject req) {
        List<String> missing = new ArrayList<>();
        for (String f : new String[]{"mid", "order_id", "cust_id", "txn_amount", "channel_id", "website", "industry_type_id", "callback_url"}) {
            if (s(req, f).isEmpty()) missing.add(f);
        }
        if (!missing.isEmpty()) return answer("400", "Missing field(s): " + String.join(", ", missing));
        String key = null;
        for (JsonObject c : objects(arr(server.data, "campuses"))) {
            for (JsonObject g : objects(arr(c, "feeGroups"))) {
                if (s(obj(g, "paytm"), "mid").equals(s(req, "mid"))) key = s(obj(g, "paytm"), "merchantKey");
            }
        }
        if (key == null) return answer("400", "Unknown merchant id " + s(req, "mid"));
        Map<String, String> params = new TreeMap<>();
        String[][] names = {{"CALLBACK_URL", "callback_url"}, {"CHANNEL_ID", "channel_id"}, {"CUST_ID", "cust_id"},
                {"EMAIL", "email"}, {"INDUSTRY_TYPE_ID", "industry_type_id"}, {"MID", "mid"}, {"MOBILE_NO", "mobile_no"},
                {"ORDER_ID", "order_id"}, {"TXN_AMOUNT", "txn_amount"}, {"WEBSITE", "website"}};
        for (String[] n : names) params.put(n[0], s(req, n[1]));
        JsonObject cs = new JsonObject();
        params.forEach(cs::addProperty);
        cs.addProperty("CHECKSUMHASH", checksumHash(params, key));
        JsonObject r = answer("200", "Checksum generated");
        r.add("checksum", cs);
        return r;
    }

    /** SHA-256 (lower-case hex) of "KEY=value" pairs sorted by key, joined by "|", then "|" and the merchant key. */
    public static String checksumHash(Map<String, String> params, String merchantKey) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(params).forEach((k, v) -> sb.append(k).append('=').append(v).append('|'));
        sb.append(merchantKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject confirm(StubServer server, JsonObject req) {
        String id = s(req, "pinnacleTransactionId");
        StubServer.Transaction t = server.transactions.get(id);
        List<JsonObject> responses = objects(arr(req, "paytmResponse"));
        JsonObject pr = responses.isEmpty() ? new JsonObject() : responses.get(0);
        if (t == null) return answer("404", "Payment failed: no transaction " + id);
        if (!t.status.equals("PENDING")) return answer("409", "Payment failed: transaction " + id + " is already " + t.status);
        String why = null;
        BigDecimal paidAmount = number(s(pr, "txnamount"));
        if (!s(pr, "status").equals("TXN_SUCCESS")) {
            why = s(pr, "respmsg").isEmpty() ? "status " + s(pr, "status") : s(pr, "respmsg");
        } else if (!s(pr, "orderid").equals(id)) {
            why = "the order id does not match";
        } else if (paidAmount == null || paidAmount.compareTo(t.amount) != 0) {
            why = "the amount does not match";
        }
        if (why != null) {
            t.status = "FAILED";
            return answer("402", "Payment failed: " + why);
        }
        JsonObject st = server.student(t.pId, "code", t.campus);
        JsonObject group = findGroup(server.campusOf(st), t.academicYear, t.groupConfigId);
        BigDecimal left = t.amount;
        for (String headId : t.headIds) {
            BigDecimal pay = balance(server, st, findHead(group, headId)).min(left);
            if (pay.signum() <= 0) continue;
            server.payments.computeIfAbsent(t.pId, k -> new TreeMap<>()).merge(headId, pay, BigDecimal::add);
            left = left.subtract(pay);
        }
        t.status = "PAID";
        t.receiptNo = "R-" + t.id;
        JsonObject receipt = new JsonObject();
        receipt.addProperty("pId", t.pId);
        receipt.addProperty("academicYear", t.academicYear);
        receipt.addProperty("receiptId", t.id);
        receipt.addProperty("receiptNo", t.receiptNo);
        receipt.addProperty("feesDate", LocalDate.now().format(StubServer.DAY));
        receipt.addProperty("createdDate", LocalDateTime.now().format(StubServer.SENT));
        receipt.addProperty("amountPaid", money(t.amount));
        receipt.addProperty("receiptURL", "files/receipt_" + t.receiptNo + ".pdf");
        server.addReceipt(receipt);
        return answer("200", "Payment of \u20b9 " + money(t.amount) + " received. Receipt No. " + t.receiptNo);
    }
}
