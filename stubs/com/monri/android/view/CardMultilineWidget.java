// Stand-in for the Monri Android SDK's CardMultilineWidget (com.monri.android.view), written from the app's callers.
package com.monri.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.monri.android.model.Card;

import java.util.Calendar;

/**
 * Card entry form: three fields, in this order, for the card number, the expiry (MM/YY) and the
 * CVC. getCard returns the entered card, or null while any field is empty or invalid.
 */
public class CardMultilineWidget extends LinearLayout {
    private final EditText numberEditText;
    private final EditText expiryEditText;
    private final EditText cvcEditText;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        numberEditText = addField("1234 5678 9012 3456", InputType.TYPE_CLASS_NUMBER, 23);
        expiryEditText = addField("MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 5);
        cvcEditText = addField("CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);
    }

    private EditText addField(String hint, int inputType, int maxLength) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    public Card getCard() {
        // Spaces and dashes between digit groups are allowed in the number.
        String number = numberEditText.getText().toString().replaceAll("[\\s-]", "");
        String expiry = expiryEditText.getText().toString().trim();
        String cvc = cvcEditText.getText().toString().trim();

        if (!number.matches("\\d{12,19}") || !passesLuhn(number)) {
            return null;
        }
        if (!expiry.matches("\\d{2}/\\d{2}")) {
            return null;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        if (month < 1 || month > 12 || isExpired(month, year)) {
            return null;
        }
        if (!cvc.matches("\\d{3,4}")) {
            return null;
        }
        return new Card(number, month, year, cvc);
    }

    // Luhn check: doubling every second digit from the right, the digit sum must end in 0.
    private static boolean passesLuhn(String number) {
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    // A card stays valid through the last day of its expiry month.
    private static boolean isExpired(int month, int year) {
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year < currentYear || (year == currentYear && month < currentMonth);
    }
}
