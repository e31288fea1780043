/*
 * JSON model of a saved card (id, last digits, brand, default flag), plus a static lookup from a
 * brand name to the drawable resource id of its icon.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obsaza.R;

public class PaymentMethod {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("last_digits")
    @Expose
    private String lastDigits;

    @SerializedName("brand")
    @Expose
    private String brand;

    @SerializedName("default")
    @Expose
    private Boolean _default;

    public String getId() {
        return id;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public String getBrand() {
        return brand;
    }

    public Boolean get_default() {
        return _default;
    }

    public void set_default(Boolean _default) {
        this._default = _default;
    }

    /**
     * Lower-cases the brand, then matches whole strings only. Debit and prepaid variants share
     * their base brand's icon, and any other text, such as "visa (prepaid)", falls to the generic
     * icon. Example: "MasterCard" becomes "mastercard" and returns card_mastercard. brand must be
     * non-null, since toLowerCase is called on it.
     */
    public static int getCardIconImage(String brand) {
        switch (brand.toLowerCase()) {
            case "visa (debit)":
                return R.drawable.card_visa;
            case "visa":
                return R.drawable.card_visa;
            case "mastercard (debit)":
                return R.drawable.card_mastercard;
            case "mastercard (prepaid)":
                return R.drawable.card_mastercard;
            case "mastercard":
                return R.drawable.card_mastercard;
            case "american express":
                return R.drawable.card_amarican_express;
            case "discover":
                return R.drawable.card_discover;
            case "diners club":
                return R.drawable.card_diners_club;
            case "jcb":
                return R.drawable.card_jcb;
            default:
                return R.drawable.card_generic;
        }
    }
}
