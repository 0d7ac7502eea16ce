package com.sylalin.ssposult.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the clip names of one spoken sentence: prefix, the number read out in Chinese
 * ("12.5" gives ten, num2, dot, num5), suffix, suffixend. Each name is a raw sound of the app
 * (see VoiceSpeaker).
 */
public class VoiceTemplate {

    private static final String[] UNITS = {"", "ten", "hundred", "thousand"};

    private String prefix;
    private String numString;
    private String suffix;
    private String suffixend;

    public VoiceTemplate prefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public VoiceTemplate numString(String numString) {
        this.numString = numString;
        return this;
    }

    public VoiceTemplate suffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public VoiceTemplate suffixend(String suffixend) {
        this.suffixend = suffixend;
        return this;
    }

    public List<String> gen() {
        List<String> result = new ArrayList<>();
        addIfPresent(result, prefix);
        if (numString != null && !numString.trim().isEmpty()) {
            readNumber(numString.trim(), result);
        }
        addIfPresent(result, suffix);
        addIfPresent(result, suffixend);
        return result;
    }

    private static void addIfPresent(List<String> list, String name) {
        if (name != null && !name.isEmpty()) {
            list.add(name);
        }
    }

    /** Integer part in units (up to 99999999), then the decimals digit by digit without trailing zeros. */
    private static void readNumber(String number, List<String> out) {
        if (!number.matches("\\d{0,8}(\\.\\d*)?")) {
            return;
        }
        String integerPart = number;
        String decimalPart = "";
        int dot = number.indexOf('.');
        if (dot >= 0) {
            integerPart = number.substring(0, dot);
            decimalPart = number.substring(dot + 1).replaceAll("0+$", "");
        }
        long value = integerPart.isEmpty() ? 0 : Long.parseLong(integerPart);
        if (value == 0) {
            out.add("num0");
        } else {
            List<String> words = new ArrayList<>();
            long high = value / 10000;
            int low = (int) (value % 10000);
            if (high > 0) {
                readGroup((int) high, words);
                words.add("tenthousand");
                if (low > 0 && low < 1000) {
                    words.add("num0");
                }
            }
            if (low > 0) {
                readGroup(low, words);
            }
            // 10..19 (and 10..19 ten-thousands) are read "ten, n" rather than "one ten, n".
            if (words.size() > 1 && words.get(0).equals("num1") && words.get(1).equals("ten")) {
                words.remove(0);
            }
            out.addAll(words);
        }
        if (!decimalPart.isEmpty()) {
            out.add("dot");
            for (char c : decimalPart.toCharArray()) {
                out.add("num" + c);
            }
        }
    }

    /** One group of up to four digits; inner zeros are read once, trailing zeros not at all. */
    private static void readGroup(int group, List<String> out) {
        boolean pendingZero = false;
        boolean started = false;
        for (int unit = 3; unit >= 0; unit--) {
            int digit = (int) (group / Math.pow(10, unit)) % 10;
            if (digit == 0) {
                pendingZero = started;
                continue;
            }
            if (pendingZero) {
                out.add("num0");
                pendingZero = false;
            }
            out.add("num" + digit);
            if (!UNITS[unit].isEmpty()) {
                out.add(UNITS[unit]);
            }
            started = true;
        }
    }
}
