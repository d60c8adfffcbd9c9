/*
 * Stand-in for the shop's server, used by the tests and the start command; not part of the app.
 * The in-memory state of one run and its seed. Fields are public so a test can read and set what
 * it needs (balances, config, settings, verifications, transactions, ...).
 */
package stub;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShopState {
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    public static final class User {
        public String username, password, pin, name, email, phone;
        public long balance;
        public String otp = "sms";
        public boolean loginNotify = true, passwordVerify = false;
        public boolean phoneRequired = true, emailRequired = true, ktpRequired = false;
        public boolean phoneVerified = true, emailVerified = false, ktpVerified = false;

        public User(String username, String password, String pin, String name, String email, String phone, long balance) {
            this.username = username;
            this.password = password;
            this.pin = pin;
            this.name = name;
            this.email = email;
            this.phone = phone;
            this.balance = balance;
        }
    }

    public record Product(String id, String name, String providerLabel, String voucherLabel, String phoneLabel,
                          String customerIdLabel, boolean usePhone) {
        public String image(String base) {
            return base + "/images/" + id + ".png";
        }

        public Map<String, Object> json(String base) {
            Map<String, Object> inputTypes = Json.obj("phone_number", "phone");
            Map<String, Object> labels = Json.obj("provider", providerLabel, "voucher", voucherLabel);
            if (phoneLabel != null) {
                labels.put("phone_number", phoneLabel);
            }
            if (customerIdLabel != null) {
                labels.put("customer_id", customerIdLabel);
                inputTypes.put("customer_id", "number");
            }
            labels.put("input_types", inputTypes);
            return Json.obj("id", id, "name", name, "image", image(base), "use_phone_number", usePhone, "labels", labels);
        }
    }

    /** What happens to an order of a voucher after it is placed. */
    public enum Kind { NORMAL, INQUIRY, BILL, CHOICES }

    /** A product choice; outcome is "finish", "later" (undecided on the first ask), "redirect" or "message". */
    public record Choice(String id, String name, String description, long price, String outcome) {
    }

    public static final class Voucher {
        public int id, providerId, type, minQuantity = 1, maxQuantity = 1;
        public String productId, providerName, name, checkButtonText, description;
        public long price;
        public Kind kind = Kind.NORMAL;
        /** Left out of the vouchers block (the bill payment, reached through its inquiry only). */
        public boolean hidden;
        public final List<Choice> choices = new ArrayList<>();

        public Voucher(int id, String productId, int providerId, String providerName, String name, long price) {
            this.id = id;
            this.productId = productId;
            this.providerId = providerId;
            this.providerName = providerName;
            this.name = name;
            this.price = price;
        }

        public Map<String, Object> json() {
            return json(price);
        }

        /** The voucher json, with the price given (a bill's amount). */
        public Map<String, Object> json(long price) {
            Map<String, Object> json = Json.obj("id", id, "product", productId, "provider_id", providerId,
                "provider_name", providerName, "name", name, "price", price, "price_str", rupiah(price),
                "type", type, "min_quantity", minQuantity, "max_quantity", maxQuantity);
            if (checkButtonText != null) {
                json.put("check_button_text", checkButtonText);
            }
            if (description != null) {
                json.put("description", description);
            }
            return json;
        }

        public Choice choice(String choiceId) {
            return choices.stream().filter(c -> c.id().equals(choiceId)).findFirst().orElse(null);
        }
    }

    public record Payment(String id, String name, String template, int rate, int round, boolean confirmButton, boolean disabled) {
    }

    public record Bank(String code, String name, String status, long fee, boolean needsBranch) {
    }

    /** etd: the delivery estimate in days ("1-2"); the app adds the unit. */
    public record Courier(String id, String name, long cost, String etd) {
        /** The first item costs the base fare, each further item 1.000 more. */
        public long costFor(int quantity) {
            return cost + 1000L * Math.max(0, quantity - 1);
        }
    }

    public record Coupon(String code, String refId, String name, String description, String productId,
                         long amount, int percent, long minTotal, boolean active) {
        public boolean appliesTo(String product, long total) {
            return active && (productId.isEmpty() || productId.equals(product)) && total >= minTotal;
        }

        public long discount(long total) {
            return Math.min(total, amount + total * percent / 100);
        }
    }

    /** One custom settings item; its current value lives in ShopState.settings under key. */
    public static final class Setting {
        public String type, key, title, summary;
        public boolean refreshOnChange;
        /** label, value pairs for list, multiSelectList and dropDown. */
        public final List<String[]> options = new ArrayList<>();

        public Setting(String type, String key, String title, String summary, String... labelsAndValues) {
            this.type = type;
            this.key = key;
            this.title = title;
            this.summary = summary;
            for (int i = 0; i + 1 < labelsAndValues.length; i += 2) {
                options.add(new String[] {labelsAndValues[i], labelsAndValues[i + 1]});
            }
        }
    }

    /** A custom settings category; enabled only while settings[requiresKey] equals requiresValue, when set. */
    public static final class Category {
        public String title, requiresKey, requiresValue;
        public final List<Setting> items = new ArrayList<>();

        public Category(String title, Setting... items) {
            this.title = title;
            this.items.addAll(List.of(items));
        }
    }

    public static final class Transaction {
        public int id, voucherId, quantity;
        public String username, productId, voucherName, providerName, phone, customerId, status, sn = "", payment;
        public long price;
        public LocalDateTime date;
        /** The order's form fields (coupon_code, pin, shipping[...], ...) without the auth fields. */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Finishes on a later transaction_details ask (orders paid from the balance). */
        public boolean autoFinish;
        public int detailsAsked;
        public String choice, pendingChoice;

        /** The sid the list shows and filters on: the customer id, else the phone. */
        public String sid() {
            return customerId == null || customerId.isEmpty() ? phone : customerId;
        }
    }

    public static final class Transfer {
        public int id;
        public String username, bank, branch, accountNumber, accountName;
        public long amount, fee;
        public LocalDateTime date;
    }

    public String baseUrl = "";
    public final Map<String, User> users = new LinkedHashMap<>();
    /** token -> username */
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, Object> config = new LinkedHashMap<>();
    public final List<Product> products = new ArrayList<>();
    public final List<Voucher> vouchers = new ArrayList<>();
    public final List<Payment> payments = new ArrayList<>();
    public final Map<String, Bank> banks = new LinkedHashMap<>();
    public final Map<String, String> branches = new LinkedHashMap<>();
    /** account number -> holder name, or SUSPECTED_ACCOUNT / BLACK_LISTED / INVALID_ACCOUNT_NUMBER */
    public final Map<String, String> bankAccounts = new LinkedHashMap<>();
    public long transferMin = 10000, transferMax = 5000000, transferFee = 2500;
    /** When set, send_money answers a verification message until the user's KTP is verified. */
    public boolean transferNeedsKtp = false;
    public final List<Courier> couriers = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();
    /** customer id (meter or bill number) -> name, for customer_info and the bill inquiry */
    public final Map<String, String> customers = new LinkedHashMap<>();
    /** bill customer id -> unpaid amount; paying the bill removes it */
    public final Map<String, Long> bills = new LinkedHashMap<>();
    public long billAdminFee = 2500;
    /** customer_info checks asked once (answered "" pending); the next ask answers and removes it */
    public final Set<String> customerChecks = new LinkedHashSet<>();
    /** The settings layout: built-in category names ("pin", "print", "security", "_x" hides x) or Category. */
    public final List<Object> layout = new ArrayList<>();
    public final Map<String, Object> settings = new LinkedHashMap<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final List<Map<String, Object>> bottomMenu = new ArrayList<>();
    public int nextTransactionId = 1006, nextTransferId = 5001;

    private final SecureRandom random = new SecureRandom();

    public ShopState() {
        users.put("budi", new User("budi", "rahasia", "1234", "Budi Santoso", "budi@contoh.id", "081234567890", 500000));

        config.put("pin_required", false);
        config.put("show_hide_product_image_button", true);
        config.put("hide_bottom_menu", false);

        products.add(new Product("pulsa", "Pulsa", "Operator", "Nominal", "Nomor HP", null, true));
        products.add(new Product("token_listrik", "Token Listrik", "Layanan", "Nominal", null, "Nomor Meter", false));
        products.add(new Product("tagihan_listrik", "Tagihan Listrik", "Layanan", "Layanan", null, "ID Pelanggan", false));
        products.add(new Product("voucher_game", "Voucher Game", "Penerbit", "Voucher", null, null, false));
        products.add(new Product("top_up_game", "Top Up Game", "Game", "Paket", null, "ID Pemain", false));
        products.add(new Product("kartu_perdana", "Kartu Perdana", "Operator", "Paket", null, null, false));

        vouchers.add(new Voucher(101, "pulsa", 1, "Nusa Seluler", "Pulsa 10.000", 10500));
        vouchers.add(new Voucher(102, "pulsa", 1, "Nusa Seluler", "Pulsa 25.000", 25200));
        vouchers.add(new Voucher(103, "pulsa", 2, "Kilat Seluler", "Pulsa 50.000", 50300));
        Voucher token20 = add(new Voucher(201, "token_listrik", 10, "Listrik Prabayar", "Token 20.000", 20500));
        token20.checkButtonText = "Cek Nomor Meter";
        token20.description = "<p>Token dikirim ke nomor transaksi setelah pembayaran berhasil.</p>";
        add(new Voucher(202, "token_listrik", 10, "Listrik Prabayar", "Token 50.000", 50500)).checkButtonText = "Cek Nomor Meter";
        add(new Voucher(301, "tagihan_listrik", 11, "Listrik Pascabayar", "Cek Tagihan Listrik", 0)).kind = Kind.INQUIRY;
        Voucher bill = add(new Voucher(302, "tagihan_listrik", 11, "Listrik Pascabayar", "Bayar Tagihan Listrik", 0));
        bill.kind = Kind.BILL;
        bill.hidden = true;
        Voucher game = add(new Voucher(401, "voucher_game", 20, "Kartu Main", "Voucher 10.000", 9800));
        game.maxQuantity = 10;
        game.description = "<p>Kode voucher tampil di detail transaksi.</p>";
        Voucher topUp = add(new Voucher(501, "top_up_game", 30, "Laga Naga", "Pilih Paket Permata", 0));
        topUp.kind = Kind.CHOICES;
        topUp.choices.add(new Choice("p50", "50 Permata", "Masuk ke akun dalam 1 menit.", 14000, "finish"));
        topUp.choices.add(new Choice("p100", "100 Permata", "Diproses antre, jawaban menyusul.", 27000, "later"));
        topUp.choices.add(new Choice("member", "Langganan Bulanan", "Dibayar di halaman langganan.", 45000, "redirect"));
        topUp.choices.add(new Choice("event", "Paket Event", "Stok terbatas.", 10000, "message"));
        add(new Voucher(601, "kartu_perdana", 1, "Nusa Seluler", "Perdana 5GB", 15000)).type = 1;

        payments.add(new Payment("balance", "Saldo", "Bayar dengan saldo akun", 0, 0, true, false));
        payments.add(new Payment("qris", "QRIS", "Pindai kode QR untuk membayar {AMOUNT}", 1, 100, true, false));
        payments.add(new Payment("va", "Virtual Account", "Transfer ke nomor virtual account", 0, 0, false, true));

        banks.put("bca", new Bank("bca", "BCA", "OPERATIONAL", 0, false));
        banks.put("bni", new Bank("bni", "BNI", "OPERATIONAL", 1000, true));
        banks.put("mandiri", new Bank("mandiri", "Mandiri", "MAINTENANCE", 0, false));
        branches.put("bni_jakarta", "BNI Jakarta Pusat");
        branches.put("bni_bandung", "BNI Bandung");
        branches.put("bni_surabaya", "BNI Surabaya");
        bankAccounts.put("1234567890", "SITI AMINAH");
        bankAccounts.put("9876543210", "ANDI WIJAYA");
        bankAccounts.put("1111111111", "SUSPECTED_ACCOUNT");
        bankAccounts.put("2222222222", "BLACK_LISTED");
        bankAccounts.put("3333333333", "INVALID_ACCOUNT_NUMBER");

        couriers.add(new Courier("kilat", "Kurir Kilat", 18000, "1-2"));
        couriers.add(new Courier("hemat", "Kurir Hemat", 9000, "3-5"));

        coupons.add(new Coupon("HEMAT5", "CPN-1", "Hemat Rp5.000", "Potongan Rp5.000 untuk semua produk, minimal transaksi Rp20.000.", "", 5000, 0, 20000, true));
        coupons.add(new Coupon("PULSA10", "CPN-2", "Diskon Pulsa 10%", "Potongan 10% khusus pulsa.", "pulsa", 0, 10, 0, true));
        coupons.add(new Coupon("LEBARAN", "CPN-3", "Promo Lebaran", "Promo sudah berakhir.", "", 10000, 0, 0, false));

        customers.put("12345678901", "BUDI SANTOSO");
        customers.put("531234567890", "SITI RAHAYU");
        bills.put("531234567890", 187500L);

        Category general = new Category("Umum",
            new Setting("list", "mode", "Mode tampilan", "Lengkap menampilkan pengaturan lanjutan", "Sederhana", "basic", "Lengkap", "advanced"),
            new Setting("dropDown", "product_sort", "Urutan produk", "", "Nama", "name", "Harga", "price"),
            new Setting("url", "help", "Pusat bantuan", "Buka halaman bantuan"));
        general.items.get(0).refreshOnChange = true;
        Category notify = new Category("Notifikasi",
            new Setting("switch", "notif_promo", "Notifikasi promo", "Kabar promo dan diskon"),
            new Setting("checkbox", "notif_sound", "Bunyi notifikasi", ""),
            new Setting("multiSelectList", "notif_channels", "Saluran notifikasi", "", "Email", "email", "SMS", "sms", "WhatsApp", "wa"));
        Category advanced = new Category("Lanjutan",
            new Setting("editText", "store_name", "Nama toko", "Tampil di struk"));
        advanced.requiresKey = "mode";
        advanced.requiresValue = "advanced";
        layout.addAll(List.of("pin", "print", "security", general, notify, advanced));
        settings.put("mode", "basic");
        settings.put("product_sort", "price");
        settings.put("help", "/customer-service");
        settings.put("notif_promo", true);
        settings.put("notif_sound", false);
        settings.put("notif_channels", "email,wa");
        settings.put("store_name", "Toko Budi");

        seedTransaction(1001, 101, "081234567890", 1, "ok", "05-01-2025 09:30");
        seedTransaction(1002, 201, "12345678901", 1, "ip", "12-02-2025 19:05");
        seedTransaction(1003, 401, "", 2, "wp", "20-02-2025 14:10").payment = "qris";
        seedTransaction(1004, 102, "081298765432", 1, "cl", "03-03-2025 08:45");
        seedTransaction(1005, 601, "", 1, "ok", "15-03-2025 16:20");

        bottomMenu.add(Json.obj("title", "Akun", "url", "/akun/profil"));
        bottomMenu.add(Json.obj("title", "Bantuan", "url", "/customer-service"));
    }

    private Voucher add(Voucher voucher) {
        vouchers.add(voucher);
        return voucher;
    }

    private Transaction seedTransaction(int id, int voucherId, String sid, int quantity, String status, String date) {
        Voucher voucher = voucher(voucherId);
        Transaction t = new Transaction();
        t.id = id;
        t.username = "budi";
        t.voucherId = voucherId;
        t.productId = voucher.productId;
        t.voucherName = voucher.name;
        t.providerName = voucher.providerName;
        boolean byCustomerId = product(voucher.productId).customerIdLabel() != null;
        t.phone = byCustomerId ? "" : sid;
        t.customerId = byCustomerId ? sid : "";
        t.quantity = quantity;
        t.price = voucher.price * quantity;
        t.status = status;
        t.sn = status.equals("ok") ? "SN" + id : "";
        t.payment = "balance";
        t.date = LocalDateTime.parse(date, DATE_TIME);
        transactions.add(t);
        return t;
    }

    /** The seeded user (budi). */
    public User user() {
        return users.get("budi");
    }

    /** Issues a new token for the user, as the login endpoint does; a test may put it in the app's preferences. */
    public String login(String username) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Character.forDigit(random.nextInt(16), 16));
        }
        tokens.put(token.toString(), username);
        return token.toString();
    }

    /** The user that the username and token name, or null when they do not match. */
    public User userForToken(String username, String token) {
        return token != null && username != null && username.equals(tokens.get(token)) ? users.get(username) : null;
    }

    public Product product(String id) {
        return products.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
    }

    public Voucher voucher(int id) {
        return vouchers.stream().filter(v -> v.id == id).findFirst().orElse(null);
    }

    public Payment payment(String id) {
        return payments.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
    }

    public Courier courier(String id) {
        return couriers.stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
    }

    public Coupon coupon(String code) {
        return coupons.stream().filter(c -> c.code().equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    public Transaction transaction(int id) {
        return transactions.stream().filter(t -> t.id == id).findFirst().orElse(null);
    }

    public Setting setting(String key) {
        for (Object entry : layout) {
            if (entry instanceof Category) {
                for (Setting item : ((Category) entry).items) {
                    if (item.key.equals(key)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** Rupiah as the app writes it: "Rp10.500". */
    public static String rupiah(long amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        return (amount < 0 ? "-Rp" : "Rp") + new DecimalFormat("#,##0", symbols).format(Math.abs(amount));
    }
}
