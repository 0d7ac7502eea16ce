// Stand-in for the Alipay face-pay SDK (com.alipay.zoloz.smile2pay.service): not served by any registry; only
// the members this app calls.
package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

public interface ZolozCallback {
    void response(Map<String, String> result);
}
