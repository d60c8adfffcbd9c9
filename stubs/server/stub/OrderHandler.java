/*
 * Stand-in for the shop's server, used by the tests and the start command; not part of the app.
 * The order area: order, product-choice, and the blocks transaction_details, customer_info,
 * shipping_costs, coupon, transactions and testimonial.
 */
package stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class OrderHandler implements ShopServer.Handler {
    /** The toast type a product-choice message carries (the app's error style). */
    static final int MESSAGE_TYPE = 2;

    private final ShopState state;

    OrderHandler(ShopState state) {
        this.state = state;
    }

    @Override
    public Map<String, Object> endpoint(String name, ShopServer.Call call) {
        switch (name) {
            case "order": return order(call);
            case "product-choice": return productChoice(call);
            default: return null;
        }
    }

    @Override
    public Map<String, Object> block(String name, Map<String, String> fields, ShopServer.Call call) {
        switch (name) {
            case "transaction_details": return transactionDetails(fields, call.user);
            case "customer_info": return customerInfo(fields);
            case "shipping_costs": return shippingCosts(fields);
            case "coupon": return coupons(fields);
            case "transactions": return transactions(fields, call.user);
            case "testimonial":
                ShopState.Transaction t = owned(fields.get("transaction_id"), call.user);
                return t == null ? Json.fail("Transaksi tidak ditemukan")
                    : Json.ok(Json.obj("transaction_id", t.id, "can_submit", t.status.equals("ok")));
            default: return null;
        }
    }

    private Map<String, Object> order(ShopServer.Call call) {
        ShopState.User user = call.user;
        ShopState.Voucher voucher = state.voucher(number(call.get("voucher_id"), 0));
        if (voucher == null) {
            return refuse("Produk tidak ditemukan");
        }
        ShopState.Product product = state.product(voucher.productId);
        int quantity = number(call.get("quantity"), 1);
        String phone = call.get("phone").trim();
        String customerId = call.get("id_plgn").trim();
        if (quantity < voucher.minQuantity || quantity > voucher.maxQuantity) {
            return refuse("Jumlah harus antara " + voucher.minQuantity + " dan " + voucher.maxQuantity);
        }
        if (product.usePhone() && phone.isEmpty()) {
            return refuse("Nomor HP harus diisi");
        }
        if (product.customerIdLabel() != null && customerId.isEmpty()) {
            return refuse(product.customerIdLabel() + " harus diisi");
        }
        if (Boolean.TRUE.equals(state.config.get("pin_required")) && !user.pin.equals(call.get("pin"))) {
            return refuse(call.get("pin").isEmpty() ? "Masukkan PIN transaksi" : "PIN transaksi salah");
        }
        String paymentId = call.get("payment").isEmpty() ? "balance" : call.get("payment");
        ShopState.Payment payment = state.payment(paymentId);
        if (payment == null || payment.disabled()) {
            return refuse("Metode pembayaran tidak tersedia");
        }
        if (voucher.kind == ShopState.Kind.BILL && !state.bills.containsKey(customerId)) {
            return refuse("Tagihan " + customerId + " tidak ditemukan atau sudah lunas");
        }
        ShopState.Courier courier = state.courier(call.get("shipping[courier_id]"));
        if (voucher.type == 1) {
            if (courier == null) {
                return refuse("Pilih kurir pengiriman");
            }
            if (call.get("shipping[address]").isEmpty() || call.get("shipping[city_id]").isEmpty()) {
                return refuse("Alamat pengiriman belum lengkap");
            }
        }
        long total = total(voucher, quantity, customerId, courier);
        String code = call.get("coupon_code").trim();
        if (!code.isEmpty()) {
            ShopState.Coupon coupon = state.coupon(code);
            if (coupon == null || !coupon.appliesTo(product.id(), total)) {
                return refuse("Kupon " + code + " tidak dapat digunakan");
            }
            total -= coupon.discount(total);
        }
        boolean byBalance = payment.id().equals("balance");
        if (byBalance && user.balance < total) {
            return refuse("Saldo anda tidak mencukupi, dibutuhkan " + ShopState.rupiah(total));
        }
        ShopState.Transaction t = new ShopState.Transaction();
        t.id = state.nextTransactionId++;
        t.username = user.username;
        t.voucherId = voucher.id;
        t.productId = product.id();
        t.voucherName = voucher.name;
        t.providerName = voucher.providerName;
        t.phone = phone;
        t.customerId = customerId;
        t.quantity = quantity;
        t.price = total;
        t.payment = payment.id();
        t.status = byBalance ? "ip" : "wp";
        t.autoFinish = byBalance;
        t.date = LocalDateTime.now();
        call.form.forEach((key, value) -> {
            if (!key.equals("auth_token")) {
                t.params.put(key, value);
            }
        });
        state.transactions.add(t);
        if (byBalance) {
            user.balance -= total;
        }
        if (voucher.kind == ShopState.Kind.BILL) {
            state.bills.remove(customerId);
        }
        return Json.obj("success", true, "status", true, "message", "Transaksi #" + t.id + " sedang diproses",
            "results", Json.obj("id", t.id));
    }

    private Map<String, Object> transactionDetails(Map<String, String> fields, ShopState.User user) {
        ShopState.Transaction t = owned(fields.get("id"), user);
        if (t == null) {
            return Json.fail("Transaksi tidak ditemukan");
        }
        ShopState.Voucher voucher = state.voucher(t.voucherId);
        Map<String, Object> results = row(t);
        results.put("is_inquiry_product", false);
        results.put("is_ppob_cek", false);
        if (voucher.kind == ShopState.Kind.INQUIRY) {
            Long bill = state.bills.get(t.customerId);
            if (t.status.equals("ip")) {
                t.status = bill == null ? "cl" : "ok";
                t.sn = bill == null ? "Tagihan tidak ditemukan atau sudah lunas"
                    : "Tagihan " + state.customers.get(t.customerId) + ": " + ShopState.rupiah(bill);
            }
            if (t.status.equals("ok") && bill != null) {
                ShopState.Voucher pay = state.vouchers.stream()
                    .filter(v -> v.productId.equals(t.productId) && v.kind == ShopState.Kind.BILL).findFirst().orElseThrow();
                results.put("is_inquiry_product", true);
                results.put("ppob_product", pay.json(bill + state.billAdminFee));
                results.put("billing_details", Json.arr(
                    Json.arr("Nama", state.customers.get(t.customerId)),
                    Json.arr(state.product(t.productId).customerIdLabel(), t.customerId),
                    Json.arr("Tagihan", ShopState.rupiah(bill)),
                    Json.arr("Biaya admin", ShopState.rupiah(state.billAdminFee)),
                    Json.arr("Total bayar", ShopState.rupiah(bill + state.billAdminFee))));
            }
        } else if (voucher.kind == ShopState.Kind.CHOICES && t.status.equals("ip") && t.choice == null) {
            List<Object> items = new ArrayList<>();
            for (ShopState.Choice c : voucher.choices) {
                items.add(Json.obj("id", c.id(), "name", c.name(), "description", c.description(), "price", ShopState.rupiah(c.price())));
            }
            results.put("is_ppob_cek", true);
            results.put("product_choices", Json.obj("title", "Pilih paket", "message", "Paket untuk ID pemain <b>" + t.customerId + "</b>",
                "items", items, "button", Json.obj("show_list", "TAMPILKAN DAFTAR", "order_negative", "BATAL", "order_positive", "BELI"),
                "url", state.baseUrl + "/api/v2/product-choice"));
        } else if (t.status.equals("ip") && t.autoFinish && ++t.detailsAsked >= 2) {
            finish(t);
        }
        results.put("status", t.status);
        results.put("status_text", statusText(t.status));
        results.put("is_in_process", t.status.equals("ip"));
        results.put("sn", t.sn);
        return Json.ok(results);
    }

    private Map<String, Object> productChoice(ShopServer.Call call) {
        ShopState.Transaction t = owned(call.get("transaction_id"), call.user);
        ShopState.Voucher voucher = t == null ? null : state.voucher(t.voucherId);
        if (voucher == null || voucher.kind != ShopState.Kind.CHOICES) {
            return Json.fail("Transaksi tidak ditemukan");
        }
        if (!t.status.equals("ip") || t.choice != null) {
            return Json.fail("Transaksi #" + t.id + " sudah diproses");
        }
        ShopState.Choice choice = voucher.choice(call.get("id"));
        if (choice == null) {
            return Json.fail("Pilihan tidak tersedia");
        }
        if (choice.outcome().equals("later") && !choice.id().equals(t.pendingChoice)) {
            t.pendingChoice = choice.id();
            return Json.obj("success", true);
        }
        if (choice.outcome().equals("message")) {
            t.choice = choice.id();
            t.status = "cl";
            return Json.obj("success", true, "message", Json.arr(choice.name() + " sudah habis, transaksi dibatalkan", MESSAGE_TYPE));
        }
        if (choice.outcome().equals("redirect")) {
            t.choice = choice.id();
            t.status = "wp";
            t.price = choice.price();
            return Json.obj("success", true, "redirect_url", state.baseUrl + "/customer-service?transaksi=" + t.id);
        }
        if (call.user.balance < choice.price()) {
            return Json.fail("Saldo anda tidak mencukupi, dibutuhkan " + ShopState.rupiah(choice.price()));
        }
        call.user.balance -= choice.price();
        t.choice = choice.id();
        t.price = choice.price();
        t.voucherName = voucher.name + " - " + choice.name();
        finish(t);
        return Json.obj("success", true, "transaction_id", t.id);
    }

    /** Asked once: "" (pending); asked again: the customer's name, or a failure for an unknown number. */
    private Map<String, Object> customerInfo(Map<String, String> fields) {
        ShopState.Voucher voucher = state.voucher(number(fields.get("voucher_id"), 0));
        if (voucher == null || voucher.checkButtonText == null) {
            return Json.fail("Produk ini tidak mendukung cek pelanggan");
        }
        String id = fields.getOrDefault("customer_id", "").trim();
        if (id.isEmpty()) {
            id = fields.getOrDefault("phone_number", "").trim();
        }
        if (id.isEmpty()) {
            return Json.fail("Nomor pelanggan harus diisi");
        }
        String key = voucher.id + "|" + id;
        if (state.customerChecks.add(key)) {
            return Json.obj("success", true, "result", "");
        }
        state.customerChecks.remove(key);
        String name = state.customers.get(id);
        if (name == null) {
            return Json.fail("Nomor " + id + " tidak ditemukan");
        }
        String label = state.product(voucher.productId).customerIdLabel();
        return Json.obj("success", true, "result", "<b>" + name + "</b>",
            "results", Json.arr(Json.arr("Nama", name), Json.arr(label == null ? "Nomor" : label, id)));
    }

    private Map<String, Object> shippingCosts(Map<String, String> fields) {
        ShopState.Voucher voucher = state.voucher(number(fields.get("voucher_id"), 0));
        if (voucher == null || voucher.type != 1) {
            return Json.fail("Produk ini tidak memerlukan pengiriman");
        }
        if (number(fields.get("province_id"), 0) == 0 || number(fields.get("city_id"), 0) == 0) {
            return Json.fail("Alamat pengiriman belum lengkap");
        }
        int quantity = number(fields.get("quantity"), 1);
        List<Object> results = new ArrayList<>();
        for (ShopState.Courier c : state.couriers) {
            long cost = c.costFor(quantity);
            long payment = total(voucher, quantity, "", c);
            results.add(Json.obj("id", c.id(), "name", c.name(), "cost", cost, "cost_str", ShopState.rupiah(cost), "etd", c.etd(),
                "payment_amount", payment, "payment_amount_str", ShopState.rupiah(payment)));
        }
        return Json.ok(results);
    }

    private Map<String, Object> coupons(Map<String, String> fields) {
        ShopState.Voucher voucher = state.voucher(number(fields.get("voucher_id"), 0));
        long total = voucher == null ? 0 : total(voucher, number(fields.get("quantity"), 1), fields.getOrDefault("customer_id", ""),
            state.courier(fields.get("courier")));
        String product = fields.getOrDefault("product", "");
        List<Object> results = new ArrayList<>();
        for (ShopState.Coupon c : state.coupons) {
            results.add(Json.obj("code", c.code(), "ref_id", c.refId(), "name", c.name(), "description", c.description(),
                "enabled", c.appliesTo(product, total)));
        }
        return Json.ok(results);
    }

    /**
     * What an order costs before its coupon, for the order check, the coupon list and the couriers'
     * amounts: the unit (a bill's amount plus the admin fee) times the quantity, plus the courier of
     * a shipped item.
     */
    private long total(ShopState.Voucher voucher, int quantity, String customerId, ShopState.Courier courier) {
        long unit = voucher.kind == ShopState.Kind.BILL ? state.bills.getOrDefault(customerId, 0L) + state.billAdminFee : voucher.price;
        return unit * quantity + (voucher.type == 1 && courier != null ? courier.costFor(quantity) : 0);
    }

    /** The user's transactions, newest first, filtered by status, product, sid (contains) and dd-MM-yyyy dates. */
    private Map<String, Object> transactions(Map<String, String> fields, ShopState.User user) {
        String status = fields.getOrDefault("status", "");
        String product = fields.getOrDefault("product", "");
        String sid = fields.getOrDefault("sid", "").trim();
        LocalDate from, to;
        try {
            from = date(fields.get("from_date"));
            to = date(fields.get("to_date"));
        } catch (DateTimeParseException e) {
            return Json.fail("Tanggal harus berformat dd-MM-yyyy");
        }
        List<ShopState.Transaction> found = new ArrayList<>();
        for (ShopState.Transaction t : state.transactions) {
            LocalDate day = t.date.toLocalDate();
            if (t.username.equals(user.username)
                && (status.isEmpty() || status.equals("all") || status.equals(t.status))
                && (product.isEmpty() || product.equals(t.productId))
                && (sid.isEmpty() || t.sid().contains(sid))
                && (from == null || !day.isBefore(from))
                && (to == null || !day.isAfter(to))) {
                found.add(t);
            }
        }
        found.sort(Comparator.comparing((ShopState.Transaction t) -> t.date).thenComparingInt(t -> t.id).reversed());
        List<Object> results = new ArrayList<>();
        found.forEach(t -> results.add(row(t)));
        return Json.ok(results);
    }

    private Map<String, Object> row(ShopState.Transaction t) {
        ShopState.Product product = state.product(t.productId);
        Map<String, Object> row = Json.obj("id", t.id, "product", t.productId, "product_name", product.name(),
            "image", product.image(state.baseUrl), "voucher_id", t.voucherId, "voucher", t.voucherName,
            "provider", t.providerName, "sid", t.sid(), "phone", t.phone, "customer_id", t.customerId,
            "quantity", t.quantity, "price", t.price, "price_str", ShopState.rupiah(t.price), "payment", t.payment,
            "status", t.status, "status_text", statusText(t.status), "date", t.date.format(ShopState.DATE_TIME));
        if (t.params.containsKey("coupon_code")) {
            row.put("coupon_code", t.params.get("coupon_code"));
        }
        if (t.params.containsKey("shipping[courier_id]")) {
            row.put("courier", t.params.get("shipping[courier_id]"));
        }
        return row;
    }

    private void finish(ShopState.Transaction t) {
        t.status = "ok";
        if (t.productId.equals("token_listrik")) {
            Random digits = new Random((t.customerId + "-" + t.id).hashCode());
            StringBuilder token = new StringBuilder("Token ");
            for (int i = 0; i < 20; i++) {
                token.append(i > 0 && i % 4 == 0 ? "-" : "").append(digits.nextInt(10));
            }
            t.sn = token.toString();
        } else {
            t.sn = "SN" + t.date.format(DateTimeFormatter.BASIC_ISO_DATE) + t.id;
        }
    }

    private ShopState.Transaction owned(String id, ShopState.User user) {
        ShopState.Transaction t = state.transaction(number(id, 0));
        return t != null && t.username.equals(user.username) ? t : null;
    }

    private static LocalDate date(String text) {
        return text == null || text.isBlank() ? null : LocalDate.parse(text.trim(), ShopState.DATE);
    }

    private static String statusText(String status) {
        switch (status) {
            case "ok": return "Sukses";
            case "ip": return "Diproses";
            case "wp": return "Menunggu pembayaran";
            case "cl": return "Dibatalkan";
            default: return status;
        }
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> refuse(String message) {
        return Json.obj("success", true, "status", false, "message", message);
    }
}
