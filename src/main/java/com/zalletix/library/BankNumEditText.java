/*
 * Formats the field as a card number in groups of four and, once the text is settled, reports
 * either a bank name or an error to a single listener. The watcher rewrites the text whenever it
 * differs from the grouped form. That rewrite fires afterTextChanged again, and only the pass
 * whose text already matches the grouping runs check. check tests the length, then the Luhn digit
 * if enabled, then the prefix table, and stops at the first failure.
 */
package com.zalletix.library;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of a bank card number, shown in groups of four. As the user types, the number is checked
 * (length, and with full verification the Luhn check digit) and the bank is named from its
 * prefix; the listener hears the bank's name or the error (ResultCode and message).
 */
public class BankNumEditText extends EditText {

    /** Card prefixes (BIN) and their banks. */
    private static final String[][] BANKS = {
            {"622202", "中国工商银行"}, {"622208", "中国工商银行"}, {"622848", "中国农业银行"},
            {"621700", "中国建设银行"}, {"622700", "中国建设银行"}, {"621661", "中国银行"},
            {"456351", "中国银行"}, {"622260", "交通银行"}, {"622588", "招商银行"},
            {"622150", "中国邮政储蓄银行"},
    };
    /**
     * Numbers shorter than 16 digits report LENGTHNOTENOUGH before any Luhn or prefix test runs.
     */
    private static final int MIN_LENGTH = 16;

    private boolean fullVerify = true;
    private BankNameListener bankNameListener;

    public BankNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Typing is limited to digits and the space used as the group separator.
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every non-digit, so both typed spaces and earlier separators are dropped
                // before regrouping.
                String digits = s.toString().replaceAll("\\D", "");
                // Adds a space after each run of four digits that is followed by another digit, so
                // no trailing space is left: "12345678" becomes "1234 5678", and "123456789"
                // becomes "1234 5678 9".
                String grouped = digits.replaceAll("(\\d{4})(?=\\d)", "$1 ");
                if (!grouped.equals(s.toString())) {
                    // Replacing the text fires this watcher again with the grouped string; that
                    // pass matches, skips this branch and runs check.
                    s.replace(0, s.length(), grouped);
                    return;
                }
                check(digits);
            }
        });
    }

    /** Whether the Luhn check digit is checked too. */
    public BankNumEditText setFullVerify(boolean fullVerify) {
        this.fullVerify = fullVerify;
        return this;
    }

    public void setBankNameListener(BankNameListener bankNameListener) {
        this.bankNameListener = bankNameListener;
    }

    private void check(String digits) {
        // With no listener, or with a field cleared to nothing, no error is reported.
        if (bankNameListener == null || digits.isEmpty()) {
            return;
        }
        if (digits.length() < MIN_LENGTH) {
            bankNameListener.failure(ResultCode.LENGTHNOTENOUGH, getContext().getString(R.string.lengthNotEnough));
        } else if (fullVerify && !luhn(digits)) {
            bankNameListener.failure(ResultCode.CARDNUMERROR, getContext().getString(R.string.bankNumverifyError));
        } else {
            // Table order decides the result, and the first matching prefix wins; a number that
            // passes every check but matches no prefix reports FAILCODE.
            for (String[] bank : BANKS) {
                if (digits.startsWith(bank[0])) {
                    bankNameListener.success(bank[1]);
                    return;
                }
            }
            bankNameListener.failure(ResultCode.FAILCODE, getContext().getString(R.string.noBankInfo));
        }
    }

    /**
     * Walks the digits from the right and doubles every second one (odd i). For "59": 9 + (5×2−9)
     * = 10, which passes. For "18": 8 + 1×2 = 10, which also passes.
     */
    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                // Subtracting 9 from a two-digit double gives the sum of its digits: 7×2 = 14
                // becomes 5.
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    public interface BankNameListener {
        void success(String bankName);

        void failure(int errorCode, String errorMsg);
    }
}
