/*
 * fromJson builds an Account from the results object, copying the OTP mode and two flags into the
 * account's Security. getSecurity hands out that same object, whose fields only fromJson sets.
 */
package app.storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's account details, as far as the settings screen reads them: the security
 * options.
 */
public class Account {
    private final Security security = new Security();

    /** Reads the results of the account_details block; "security" is required. */
    public static Account fromJson(JSONObject results) throws JSONException {
        JSONObject json = results.getJSONObject("security");
        Account account = new Account();
        // getString throws if "otp" is missing, so the whole account fails to load instead of
        // keeping the empty default.
        account.security.otpMode = json.getString("otp");
        account.security.loginNotify = readFlag(json, "login_notify");
        account.security.passwordVerify = readFlag(json, "password_verify");
        return account;
    }

    /** A flag sent as a boolean or as "1"/"0", "yes"/"no" (or "true"/"false"). */
    private static boolean readFlag(JSONObject json, String key) throws JSONException {
        // get throws for a missing key. Anything that isn't a Boolean is read through toString:
        // the number 1 or "1" gives true, while 0, "no" or unknown text such as "on" gives false.
        Object value = json.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString();
        return text.equals("1") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("true");
    }

    public Security getSecurity() {
        return security;
    }

    /**
     * The account's security options. A new Account holds an empty one: OTP mode "" and both
     * flags off.
     */
    public static class Security {
        private String otpMode = "";
        private boolean loginNotify;
        private boolean passwordVerify;

        /** "email", "sms", "none", or "" when unknown. */
        public String getOtpMode() {
            return otpMode;
        }

        /** Whether a sign-in is notified. */
        public boolean isLoginNotify() {
            return loginNotify;
        }

        /** Whether orders ask for the password. */
        public boolean isPasswordVerify() {
            return passwordVerify;
        }
    }
}
