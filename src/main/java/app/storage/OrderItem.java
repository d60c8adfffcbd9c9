/*
 * fromJson reads a voucher object into a new OrderItem, and the getters return the values
 * unchanged. There are no setters, so an item can't change after parsing. The type separates
 * digital vouchers from shipped items.
 */
package app.storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voucher that can be ordered, read from the server's voucher json.
 */
public class OrderItem {
    private int voucherId;
    private String productCode;
    private int providerId;
    private String providerName;
    private String voucherName;
    private int price;
    private String priceText;
    private int type;
    private int minQuantity;
    private int maxQuantity;
    private String checkButtonText;

    /**
     * Reads {id, product, provider_id, provider_name, name, price, price_str, type, min_quantity,
     * max_quantity, check_button_text?}. A missing required field throws.
     */
    public static OrderItem fromJson(JSONObject json) throws JSONException {
        OrderItem item = new OrderItem();
        // getInt also accepts a numeric string such as "12", and it truncates a number like 12.7
        // to 12.
        item.voucherId = json.getInt("id");
        item.productCode = json.getString("product");
        item.providerId = json.getInt("provider_id");
        item.providerName = json.getString("provider_name");
        item.voucherName = json.getString("name");
        // price and price_str are both taken from the server; neither is derived from the other
        // here.
        item.price = json.getInt("price");
        item.priceText = json.getString("price_str");
        item.type = json.getInt("type");
        item.minQuantity = json.getInt("min_quantity");
        item.maxQuantity = json.getInt("max_quantity");
        // isNull is true both for a missing key and for JSON null, so either case leaves
        // checkButtonText null; "" is kept as empty text.
        if (!json.isNull("check_button_text")) {
            item.checkButtonText = json.getString("check_button_text");
        }
        return item;
    }

    public int getVoucherId() {
        return voucherId;
    }

    /** The id of the product this voucher belongs to. */
    public String getProductCode() {
        return productCode;
    }

    public int getProviderId() {
        return providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public int getPrice() {
        return price;
    }

    /** The price as the server formatted it. */
    public String getPriceText() {
        return priceText;
    }

    /** 0 for a digital voucher, otherwise an item that is shipped. */
    public int getType() {
        return type;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    /** The label of the customer check button; null when the voucher has no check. */
    public String getCheckButtonText() {
        return checkButtonText;
    }
}
