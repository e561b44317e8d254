package com.weltatix.investor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks e-mail addresses of the form name@domain.tld.
 */
public class EmailValidator {

    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9+\\-]+(\\.[_A-Za-z0-9+\\-]+)*@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*(\\.[A-Za-z]{2,})$";

    private final Pattern pattern;

    public EmailValidator() {
        // Compiled once per instance, so reusing one validator avoids recompiling.
        pattern = Pattern.compile(EMAIL_PATTERN);
    }

    /**
     * @return true when the text is a valid e-mail address
     */
    public boolean validate(String email) {
        if (email == null) {
            return false;
        }
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
