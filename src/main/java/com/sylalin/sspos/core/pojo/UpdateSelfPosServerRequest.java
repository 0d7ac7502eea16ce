/*
 * Plain holder for three public string fields, with no behaviour.
 */
package com.sylalin.sspos.core.pojo;

public class UpdateSelfPosServerRequest {
    public String ApkVersion;
    public String UpPackageName ;
    public String UpServerName;
}
