// Stand-in for the Landi payment-terminal SDK (com.landicorp.android.eptapi): not served by any registry; only
// the members this app calls.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
}
