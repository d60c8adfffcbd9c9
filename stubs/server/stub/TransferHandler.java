/*
 * Stand-in for the shop's server, used by the tests and the start command; not part of the app.
 * The send_money block: get (limits, banks, branches), check (account name inquiry) and send.
 */
package stub;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TransferHandler implements ShopServer.Handler {
    private static final List<String> REJECTED = List.of("SUSPECTED_ACCOUNT", "BLACK_LISTED", "INVALID_ACCOUNT_NUMBER");

    private final ShopState state;

    TransferHandler(ShopState state) {
        this.state = state;
    }

    @Override
    public Map<String, Object> endpoint(String name, ShopServer.Call call) {
        return null;
    }

    @Override
    public Map<String, Object> block(String name, Map<String, String> fields, ShopServer.Call call) {
        if (!name.equals("send_money")) {
            return null;
        }
        String action = fields.getOrDefault("action", "");
        switch (action) {
            case "get": return info(call.user);
            case "check": return check(fields);
            case "send": return send(fields, call.user);
            default: return Json.fail("Aksi tidak dikenal: " + action);
        }
    }

    /** Limits, banks and branches; results come even when refused, the app reads them first. */
    private Map<String, Object> info(ShopState.User user) {
        Map<String, Object> banks = Json.obj();
        for (ShopState.Bank bank : state.banks.values()) {
            banks.put(bank.code(), Json.obj("name", bank.name(), "status", bank.status(), "fee", bank.fee()));
        }
        Map<String, Object> results = Json.obj("min", state.transferMin, "max", state.transferMax, "fee", state.transferFee,
            "banks", banks, "branches", new LinkedHashMap<>(state.branches),
            "amount_limit", "Maksimal " + ShopState.rupiah(state.transferMax) + " per transfer",
            "account_limit", "Maksimal 10 rekening tujuan per hari",
            "operational_time", Json.obj("start", "00:00", "end", "23:59", "days", "Setiap hari"),
            "info", Json.obj(
                "tos", Json.obj("title", "Syarat dan ketentuan", "content", "<p>Transfer yang sudah dikirim tidak dapat dibatalkan.</p>"),
                "powered", Json.obj("title", "Didukung oleh layanan transfer antarbank", "image", state.baseUrl + "/images/powered.png")));
        if (state.transferNeedsKtp && !user.ktpVerified) {
            return Json.obj("success", false, "message", "Transfer saldo memerlukan KTP, silakan verifikasi akun kamu terlebih dahulu", "results", results);
        }
        return Json.ok(results);
    }

    /** The first check of a number answers "" (pending); the retry with get_account_inquiry=1 the name. */
    private Map<String, Object> check(Map<String, String> fields) {
        String error = validate(fields);
        if (error != null) {
            return Json.fail(error);
        }
        String known = state.bankAccounts.get(fields.get("account_number").trim());
        String name;
        if (known != null && REJECTED.contains(known)) {
            name = known;
        } else if (!"1".equals(fields.get("get_account_inquiry"))) {
            name = "";
        } else {
            name = known != null ? known : "INVALID_ACCOUNT_NUMBER";
        }
        return Json.ok(Json.obj("account_name", name));
    }

    private Map<String, Object> send(Map<String, String> fields, ShopState.User user) {
        String error = validate(fields);
        if (error != null) {
            return Json.fail(error);
        }
        if (!user.password.equals(fields.getOrDefault("password", ""))) {
            return Json.fail("Password salah");
        }
        String number = fields.get("account_number").trim();
        String holder = state.bankAccounts.get(number);
        if (holder == null || REJECTED.contains(holder)) {
            return Json.fail("Rekening tujuan tidak dapat menerima transfer");
        }
        ShopState.Bank bank = state.banks.get(fields.get("bank"));
        long amount = Long.parseLong(fields.get("amount").trim());
        long fee = state.transferFee + bank.fee();
        if (user.balance < amount + fee) {
            return Json.fail("Saldo anda tidak mencukupi, dibutuhkan " + ShopState.rupiah(amount + fee));
        }
        ShopState.Transfer transfer = new ShopState.Transfer();
        transfer.id = state.nextTransferId++;
        transfer.username = user.username;
        transfer.bank = bank.code();
        transfer.branch = bank.needsBranch() ? fields.get("branch") : "";
        transfer.accountNumber = number;
        transfer.accountName = holder;
        transfer.amount = amount;
        transfer.fee = fee;
        transfer.date = LocalDateTime.now();
        state.transfers.add(transfer);
        user.balance -= amount + fee;
        return Json.ok(Json.obj("id", transfer.id, "message",
            "Transfer " + ShopState.rupiah(amount) + " ke " + holder + " (" + bank.name() + " " + number + ") sedang diproses"));
    }

    /** The error of the amount, bank, branch or account number, or null. */
    private String validate(Map<String, String> fields) {
        long amount;
        try {
            amount = Long.parseLong(fields.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            return "Jumlah transfer tidak valid";
        }
        if (amount < state.transferMin || amount > state.transferMax) {
            return "Jumlah transfer antara " + ShopState.rupiah(state.transferMin) + " dan " + ShopState.rupiah(state.transferMax);
        }
        ShopState.Bank bank = state.banks.get(fields.getOrDefault("bank", ""));
        if (bank == null) {
            return "Bank tidak ditemukan";
        }
        if (!bank.status().equals("OPERATIONAL")) {
            return "Bank " + bank.name() + " sedang tidak beroperasi";
        }
        if (bank.needsBranch() && !state.branches.containsKey(fields.getOrDefault("branch", ""))) {
            return "Pilih cabang bank " + bank.name();
        }
        if (!fields.getOrDefault("account_number", "").trim().matches("\\d{6,20}")) {
            return "Nomor rekening tidak valid";
        }
        return null;
    }
}
