// Stand-in for the Stripe Android SDK's CardInputWidget: a plain card entry view with three fields,
// in this order: card number, expiry (MM/YY) and CVC.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

public class CardInputWidget extends LinearLayout {
    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);

        numberField = addField(context, "Card number", InputType.TYPE_CLASS_NUMBER, 2f);
        expiryField = addField(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 1f);
        cvcField = addField(context, "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 1f);
    }

    private EditText addField(Context context, String hint, int inputType, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    /**
     * The entered card, or null when an entry is incomplete or invalid: a number of 12 to 19
     * digits (spaces allowed) passing the Luhn check, an expiry MM/YY not in the past, and a CVC of
     * 3 digits (4 for American Express).
     */
    public Card getCard() {
        String number = numberField.getText().toString().replace(" ", "");
        String expiry = expiryField.getText().toString().trim();
        String cvc = cvcField.getText().toString().trim();

        if (!number.matches("[0-9]{12,19}") || !passesLuhn(number)) {
            return null;
        }

        if (!expiry.matches("(0[1-9]|1[0-2])/?[0-9]{2}")) {
            return null;
        }
        int expMonth = Integer.parseInt(expiry.substring(0, 2));
        int expYear = 2000 + Integer.parseInt(expiry.substring(expiry.length() - 2));
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        if (expYear < currentYear || (expYear == currentYear && expMonth < now.get(Calendar.MONTH) + 1)) {
            return null;
        }

        boolean amex = number.startsWith("34") || number.startsWith("37");
        if (!cvc.matches(amex ? "[0-9]{4}" : "[0-9]{3}")) {
            return null;
        }

        return new Card(number, expMonth, expYear);
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
