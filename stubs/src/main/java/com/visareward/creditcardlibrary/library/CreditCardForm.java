package com.visareward.creditcardlibrary.library;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the private credit-card library's entry form (not served): a card number field,
 * shown in groups of four, and an expiry field "MM/YY". Only the members the app calls:
 * getCreditCard() (a = number as shown, a(0) month, a(1) year, b.h = brand name), a.b() (the
 * entry is a complete card: known brand, Luhn check, expiry month 1-12) and a(number, animate)
 * to fill the number from a scan.
 */
public class CreditCardForm extends LinearLayout {

    /** Brand of the typed number; h is the name the app turns into a card type code. */
    public static final class CardBrand {
        public String h;

        CardBrand(String name) {
            this.h = name;
        }
    }

    /** The card as typed. */
    public final class CreditCard {
        public String a;
        public CardBrand b;

        CreditCard(String number, CardBrand brand) {
            this.a = number;
            this.b = brand;
        }

        /** 0 gives the expiry month, 1 the expiry year (two digits); "" when not typed. */
        public String a(int part) {
            String[] parts = expiryField.getText().toString().split("/");
            return part < parts.length ? parts[part].trim() : "";
        }
    }

    /** Checks of the typed entry. */
    public final class Checker {
        public boolean b() {
            String digits = digitsOf(numberField.getText().toString());
            if (brandOf(digits) == null || digits.length() < 13 || !luhn(digits)) {
                return false;
            }
            String month = getCreditCard().a(0);
            String year = getCreditCard().a(1);
            if (!month.matches("\\d{1,2}") || !year.matches("\\d{2}")) {
                return false;
            }
            int m = Integer.parseInt(month);
            return m >= 1 && m <= 12;
        }
    }

    public final Checker a = new Checker();

    private final EditText numberField;
    private final EditText expiryField;
    private boolean formatting;

    public CreditCardForm(Context context) {
        this(context, null);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberField = new EditText(context);
        numberField.setHint("0000 0000 0000 0000");
        // A numeric keyboard, and a field that takes the spaces of the groups as well as digits.
        numberField.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        numberField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                formatting = true;
                String grouped = group(digitsOf(s.toString()));
                if (!grouped.equals(s.toString())) {
                    s.replace(0, s.length(), grouped);
                }
                formatting = false;
            }
        });
        addView(numberField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3f));
        expiryField = new EditText(context);
        expiryField.setHint("MM/YY");
        expiryField.setInputType(InputType.TYPE_CLASS_DATETIME);
        addView(expiryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public CreditCard getCreditCard() {
        String shown = numberField.getText().toString();
        String name = brandOf(digitsOf(shown));
        return new CreditCard(shown, new CardBrand(name != null ? name : ""));
    }

    /** Puts a (scanned) number in the number field. */
    public void a(String number, boolean animate) {
        numberField.setText(number == null ? "" : number);
        expiryField.requestFocus();
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        return numberField.requestFocus(direction, previouslyFocusedRect);
    }

    private static String digitsOf(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    private static String group(String digits) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length() && i < 19; i++) {
            if (i > 0 && i % 4 == 0) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    private static String brandOf(String digits) {
        if (digits.startsWith("4")) {
            return "VISA";
        }
        if (digits.matches("^(5[1-5]|2[2-7]).*")) {
            return "MasterCard";
        }
        if (digits.matches("^3[47].*")) {
            return "American Express";
        }
        if (digits.matches("^3(0[0-5]|[68]).*")) {
            return "DinersClub";
        }
        if (digits.matches("^(6011|65).*")) {
            return "Discover";
        }
        if (digits.startsWith("35")) {
            return "JCB";
        }
        return null;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
