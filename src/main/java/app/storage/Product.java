/*
 * Holds one product as fields filled through setters and exposes some of them under label names.
 * getProviderLabel, getVoucherLabel and getCustomerIdLabel read the provider, voucher and
 * customerId fields, and getProductLabel reads the name. String fields that were never set read as
 * null, and the boolean reads as false.
 */
package app.storage;

/**
 * A product as the store keeps it (AppSettingsStore.getProducts): its id, name and image, and the
 * labels the checkout shows for it.
 */
public class Product {
    private String id;
    private String name;
    private String image;
    private String provider;
    private String voucher;
    private String phoneNumber;
    private String inputPhoneNumber;
    private String inputCustomerId;
    private String customerId;
    private boolean usePhoneNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The label of the provider line (labels.provider). */
    public String getProviderLabel() {
        return provider;
    }

    /**
     * Sets the field that getProviderLabel returns; there is no field named providerLabel.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /** The label of the voucher line (labels.voucher). */
    public String getVoucherLabel() {
        return voucher;
    }

    /**
     * Sets the field that getVoucherLabel returns.
     */
    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    /** The label of the product line: the product's name. */
    public String getProductLabel() {
        // Reads the same name field as getName, so setName changes both the name and this label.
        return name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setInputPhoneNumber(String inputPhoneNumber) {
        this.inputPhoneNumber = inputPhoneNumber;
    }

    public void setInputCustomerId(String inputCustomerId) {
        this.inputCustomerId = inputCustomerId;
    }

    /** The customer id field's label (labels.customer_id); null when the product asks for none. */
    public String getCustomerIdLabel() {
        return customerId;
    }

    /**
     * Sets what getCustomerIdLabel returns; passing null gives a product that asks for no customer
     * id.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /** Whether the order needs a phone number (use_phone_number). */
    public boolean isPhoneRequired() {
        return usePhoneNumber;
    }

    /**
     * Sets what isPhoneRequired returns, which stays false until set.
     */
    public void setUsePhoneNumber(boolean usePhoneNumber) {
        this.usePhoneNumber = usePhoneNumber;
    }
}
