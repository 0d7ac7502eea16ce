package com.sylalin.sspos.core.util;

import java.util.UUID;

public class GUid {

    /**
     * A random 16-character id: the hex digits of a random UUID without dashes, cut to 16. Its
     * UTF-8 bytes serve as an AES-128 key or IV (16 bytes), besides the random_str fields.
     */
    public static String getGUID() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
