/*
 * Device bind or unbind request body built on StaffPayBaseRequest. It holds merchant, terminal,
 * branch and location fields; OPTYPE picks bind or unbind, and MERFLAG carries the status as an
 * int.
 */
package com.sylalin.ssposult.bean;

import com.google.gson.Gson;
import com.sylalin.sspos.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffPayBindDeviceReq extends StaffPayBaseRequest {
    public String TXCODE ;     //交易代码，NY0001
    public String VERSION ;   //版本号，固定传值
    public String CCB_IBSVersion ;
    public String MERCHANTID ;   //租户号，同码商下每个商户唯一
    public String SCODE ;        //系统参数，银行提供，识别码商户与商户号
    public String FIRM_CODE ;    //分账号，同码商下每个商户唯一
    public String MSGCODE ;      //钉钉/微信号，这里传钉钉号
    public String CAMPUS_ID ;    //商圈编号
    public String TERMNO1 ;       //终端号
  public String TERMNO2 ;       //终端号2
  public String POSID ;         //店铺15位编号
  public String BRANCHID ;      //分行号
  /**
   * Held as an int, so the value sent is the number 1 or 0, not the NY-prefixed label.
   */
  public int OPTYPE ;         //操作类型，NY-1-绑定，NY-0-解绑 绑定激活，解绑注销
  public String DEVICE_CODE ;  //设备编码，解绑：必传；绑定：非必传
  public int MERFLAG ;        // 1-正常，2-审核中 (绑定时传1，表示正常使用此码，以免被系统标记为非法使用而被冻结)
  public String LOCATE_GPS ;    //"4.9E-324"
  public String LOCATE_NAME ;   //现场名称

  /**
   * Uses the same Gson-then-JSONObject round trip as the base class; on a JSONException it logs
   * the message and returns an empty JSONObject instead of null.
   */
  @Override
  public JSONObject toJson() {
    Gson gson = new Gson();
    String str = gson.toJson(this);
    JSONObject jo = null;
    try {
      jo = new JSONObject(str);
    } catch (JSONException e) {
      Log.database(e.getMessage());
      jo = new JSONObject();
    }
    return jo;
  }
}
