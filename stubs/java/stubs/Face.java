// Stand-in support (not a vendor class): the face in front of the camera of the face-pay device stand-ins
// (WeChat com.tencent.wxpayface, Alipay com.alipay.zoloz). The run names it: system property "stub.face", or
// the text of the file named by system property "stub.face.file", read at each call so a run can change it.
// No face named: the devices answer the customer's cancel. A face's ids are made from the face and the app id.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public final class Face {
    private Face() {
    }

    /** The named face, or null. */
    public static String named() {
        String face = System.getProperty("stub.face"), file = System.getProperty("stub.face.file");
        if (file != null) {
            try {
                face = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            } catch (IOException e) {
                face = null;
            }
        }
        return face == null || face.trim().isEmpty() ? null : face.trim();
    }

    /** Twelve digits that stand for the face under that app id. */
    public static String digits(Object appId, String face) {
        return String.format("%012d", Math.floorMod((appId + "|" + face).hashCode(), 1000000000000L));
    }

    /** A token carrying these fields, as the device hands it to the gateway (which reads them back). */
    public static String token(String... fields) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(String.join("|", fields).getBytes(StandardCharsets.UTF_8));
    }
}
