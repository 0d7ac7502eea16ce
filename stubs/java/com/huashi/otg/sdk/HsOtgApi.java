// Stand-in for the Huashi OTG ID-card reader SDK (com.huashi.otg.sdk): not served by any registry. The app only
// declares a field of this type.
package com.huashi.otg.sdk;

public class HsOtgApi {
}
