/*
 * Stand-in for the shop's server, used by the tests and the start command; not part of the app.
 * The account area: login, account and account_details, settings get/set, update-security,
 * my_verification, bottom_menu, and the startup blocks config, products, payments, vouchers.
 */
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountHandler implements ShopServer.Handler {
    private final ShopState state;

    AccountHandler(ShopState state) {
        this.state = state;
    }

    @Override
    public Map<String, Object> endpoint(String name, ShopServer.Call call) {
        switch (name) {
            case "login": return login(call);
            case "update-security": return updateSecurity(call);
            case "my_verification": return verification(call.user);
            default: return null;
        }
    }

    @Override
    public Map<String, Object> block(String name, Map<String, String> fields, ShopServer.Call call) {
        ShopState.User user = call.user;
        switch (name) {
            case "account":
                return Json.ok(Json.obj("balance", user.balance, "balance_str", ShopState.rupiah(user.balance), "phone", user.phone));
            case "account_details":
                return Json.ok(Json.obj("username", user.username, "name", user.name, "email", user.email,
                    "phone", user.phone, "balance", user.balance, "balance_str", ShopState.rupiah(user.balance),
                    "security", Json.obj("otp", user.otp, "login_notify", user.loginNotify, "password_verify", user.passwordVerify)));
            case "settings":
                return settings(fields);
            case "bottom_menu":
                return Json.ok(Json.obj("items", state.bottomMenu));
            case "config":
                return Json.ok(new LinkedHashMap<>(state.config));
            case "products":
                List<Object> products = new ArrayList<>();
                state.products.forEach(p -> products.add(p.json(state.baseUrl)));
                return Json.ok(products);
            case "payments":
                List<Object> payments = new ArrayList<>();
                for (ShopState.Payment p : state.payments) {
                    payments.add(Json.obj("id", p.id(), "name", p.name(), "template", p.template(), "rate", p.rate(),
                        "round", p.round(), "confirm_button", p.confirmButton(), "disabled", p.disabled()));
                }
                return Json.ok(payments);
            case "vouchers":
                Map<String, List<Object>> byProduct = new LinkedHashMap<>();
                for (ShopState.Voucher v : state.vouchers) {
                    if (!v.hidden) {
                        byProduct.computeIfAbsent(v.productId, k -> new ArrayList<>()).add(v.json());
                    }
                }
                return Json.ok(byProduct);
            case "print_logo":
                return Json.ok(Base64.getEncoder().encodeToString(ShopServer.png(0x1565c0)));
            case "recaptcha_key":
                return Json.ok("");
            default:
                return null;
        }
    }

    private Map<String, Object> login(ShopServer.Call call) {
        ShopState.User user = state.users.get(call.get("username").trim());
        if (user == null || !user.password.equals(call.get("password"))) {
            return Json.fail("Username atau password salah");
        }
        return Json.ok(Json.obj("username", user.username, "token", state.login(user.username),
            "name", user.name, "email", user.email, "phone", user.phone));
    }

    private Map<String, Object> updateSecurity(ShopServer.Call call) {
        String otp = call.get("otp");
        if (!Arrays.asList("email", "sms", "none").contains(otp)) {
            return Json.fail("Pilihan OTP tidak dikenal: " + otp);
        }
        call.user.otp = otp;
        call.user.loginNotify = call.get("login_notify").equals("1");
        call.user.passwordVerify = call.get("password_verify").equals("yes");
        return Json.obj("success", true, "message", "Pengaturan keamanan disimpan");
    }

    private static Map<String, Object> verification(ShopState.User user) {
        return Json.ok(Json.obj(
            "required", Json.obj("phone", user.phoneRequired, "email", user.emailRequired, "ktp", user.ktpRequired),
            "verifications", Json.obj(
                "phone", Json.obj("data", user.phone, "verified", user.phoneVerified),
                "email", Json.obj("data", user.email, "verified", user.emailVerified),
                "ktp", Json.obj("verified", user.ktpVerified))));
    }

    private Map<String, Object> settings(Map<String, String> fields) {
        String action = fields.getOrDefault("action", "get");
        if (action.equals("get")) {
            return Json.ok(layout());
        }
        if (!action.equals("set")) {
            return Json.fail("Aksi pengaturan tidak dikenal: " + action);
        }
        String key = fields.getOrDefault("key", "");
        String value = fields.getOrDefault("value", "");
        ShopState.Setting setting = state.setting(key);
        if (setting == null || setting.type.equals("url")) {
            return Json.fail("Pengaturan tidak ditemukan: " + key);
        }
        Object stored = value;
        if (setting.type.equals("switch") || setting.type.equals("checkbox")) {
            if (!value.equals("true") && !value.equals("false")) {
                return Json.fail("Nilai harus true atau false");
            }
            stored = Boolean.valueOf(value);
        } else if (!setting.options.isEmpty()) {
            List<String> allowed = new ArrayList<>();
            setting.options.forEach(option -> allowed.add(option[1]));
            List<String> chosen = setting.type.equals("multiSelectList") ? Arrays.asList(value.split(",")) : List.of(value);
            for (String one : chosen) {
                if (!allowed.contains(one) && !(one.isEmpty() && setting.type.equals("multiSelectList"))) {
                    return Json.fail("Nilai tidak valid untuk " + setting.title + ": " + one);
                }
            }
        }
        state.settings.put(key, stored);
        Map<String, Object> reply = Json.obj("success", true, "message", setting.title + " disimpan");
        if (fields.getOrDefault("refresh", "0").equals("1")) {
            reply.put("results", layout());
        }
        return reply;
    }

    private List<Object> layout() {
        List<Object> layout = new ArrayList<>();
        for (Object entry : state.layout) {
            if (!(entry instanceof ShopState.Category)) {
                layout.add(entry);
                continue;
            }
            ShopState.Category category = (ShopState.Category) entry;
            boolean enable = category.requiresKey == null
                || String.valueOf(state.settings.get(category.requiresKey)).equals(category.requiresValue);
            List<Object> items = new ArrayList<>();
            for (ShopState.Setting s : category.items) {
                Map<String, Object> item = Json.obj("type", s.type, "key", s.key, "title", s.title, "enable", enable,
                    "summary", s.summary, "defaultValue", state.settings.get(s.key), "refreshOnChange", s.refreshOnChange);
                if (!s.options.isEmpty()) {
                    List<Object> options = new ArrayList<>();
                    s.options.forEach(option -> options.add(Json.obj("label", option[0], "value", option[1])));
                    item.put("items", options);
                }
                items.add(item);
            }
            layout.add(Json.obj("title", category.title, "enable", enable, "items", items));
        }
        return layout;
    }
}
