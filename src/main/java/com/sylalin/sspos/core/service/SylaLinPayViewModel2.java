/*
 * Builds encrypted request parameters for a barcode and QR payment gateway, then sends pay, query,
 * precreate and refund calls to it over HTTPS and turns each JSON reply into a ResultCode. The two
 * builders read shop settings from the SylaLinPayParam singleton and terminal data from GCFunc.
 * They pad order numbers to 30 characters and encrypt a "[sp]"-joined field string into
 * request_data. Each network method posts asynchronously and delivers its callback on the main
 * looper. A refund whose own request fails in transport falls back to timed polling of the query
 * endpoint.
 */
package com.sylalin.sspos.core.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.pojo.SylaLinPayRequestParam;
import com.sylalin.sspos.core.pojo.SylaLinPayResponse;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LibUtil;

import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 思迅pay模块的ViewModel
 *
 */
public class SylaLinPayViewModel2 {

	/**
	 * Receives the outcome of every network call. response is null for every EXCEPTION outcome and
	 * for transport failures. errors holds a gateway msg, a fixed Chinese text or an exception
	 * message.
	 */
	public interface CompleteBlock {
		void onComplete(ResultCode code, SylaLinPayResponse response, String errors);
	}

	/**
	 * PROGRESS means the gateway has not settled the trade yet, which the inline comments treat as
	 * a cue to keep querying. EXCEPTION means the outcome is unknown because the request or its
	 * parsing failed.
	 */
	public enum ResultCode {
		SUCCESS,
		PROGRESS,
		FAILED,
		EXCEPTION
	}

	/**
	 * Values of trade_status in a query reply; queryTransState compares them case-insensitively.
	 */
	@SuppressWarnings ("FieldCanBeLocal")
	public class TradeStatus {
		public static final String TRADE_SUCCESS = "TRADE_SUCCESS";//交易成功
		public static final String TRADE_CLOSED = "TRADE_CLOSED";//未付款交易超时关闭
		public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";//交易创建,等待买家付款
		public static final String NOTPAY = "NOTPAY";//未支付
		public static final String TRADE_FAIL = "TRADE_FAIL";//交易失败
		public static final String REFUND = "REFUND";//已退款
	}

	/**
	 * Values of the top-level code field. createTrans counts any unknown code as success, while
	 * createQrCode and refund accept only SUCCESS.
	 */
	@SuppressWarnings ("FieldCanBeLocal")
	public class ResponseCode {
		public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";//等待用户支付
		public static final String SUCCESS = "SUCCESS";
		public static final String FAIL = "FAIL";
	}

	/**
	 * Returns null when the gateway settings singleton is missing, so callers must check before
	 * sending. auth_code and trans_no are used with no null check, so both must be non-null.
	 */
	public static SylaLinPayRequestParam makePayRequestParam(final Context context, final String trans_no,double total_amount, String pay_way, String goods_detail, String auth_code) {
		final String softdog_id = GCFunc.getSoftDogId();
		final String lock_serial_no = GCFunc.getSoftDogSerial();

		String app_ver;
		try {
			app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			app_ver = "unknown";
		}

		SylaLinPayParam param = SylaLinPayParam.getInstance();
		if (null == param){
			return null;
		}

		String out_trade_no ="";
		
		//verify接口直接使用传入的单号，其他情况用随机数字补足30位
		if(auth_code.contains("verify")){
			out_trade_no = trans_no;
		} else {
			// For a non-verify call, trans_no is padded with random digits up to 30 characters. An
			// 18-character trans_no gets 12 digits; one of 30 or more characters gets none, since
			// the loop then runs zero times.
			int append_len = 30 - trans_no.length();

			StringBuilder add_str = new StringBuilder();
			for (int ii = 0; ii < append_len; ++ii) {
				Random r_code = new Random();
				add_str.append(r_code.nextInt(10));
			}
			out_trade_no = trans_no + add_str.toString();
		}

		SylaLinPayRequestParam p = new SylaLinPayRequestParam();
		p.server_ip = param.sisspay_sisspayapi;
		p.version = GCFunc.getPayVersion();
		p.auth_code = auth_code;
		p.softdog_id = softdog_id;
		p.lock_serial_no = lock_serial_no;
		p.branch_no =GCFunc.getBranchNo1();
		p.app_name = ExtFunc.getMobileAppName();
		p.app_ver = app_ver;
		p.payc_ver = app_ver;
		p.siss_pay_id = param.sisspay_shopno;//模块商户号
		p.order_title = "条码支付-" + GCFunc.getBranchName();
		p.total_amount = ExtFunc.formatDoubleValueEx(total_amount);//金额
		p.discountable_amount = ExtFunc.formatDoubleValueEx(total_amount);
		p.undiscountable_amount = "0";
		// refund_amount "0" marks this as a payment request. queryTransState later reads that
		// exact string to tell a payment query from a refund query.
		p.refund_amount = "0";
		p.OrgTradeTime = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
		// A verify call puts the given number into out_trade_no or trade_no, depending on whether
		// auth_code contains FUIOU. A non-verify call sets only out_trade_no here.
		if(auth_code.contains("verify")){
			//verify接口：富友使用out_trade_no，其他使用trade_no
			if(auth_code.contains("FUIOU")){
				p.out_trade_no = out_trade_no;
				p.trade_no = "";
			} else {
				p.out_trade_no = "";
				p.trade_no = out_trade_no;
			}
		} else {
			p.out_trade_no =out_trade_no;
		}
		p.pay_way = pay_way;
		p.branch_name = GCFunc.getBranchName();
		p.siss_posid = GCFunc.getPosID();
		p.siss_oper_id = GCFunc.getOperID();
		p.siss_oper_name = GCFunc.getOperName();

		//sp的方式来加密
		String msource= p.siss_pay_id + "[sp]" +
			p.auth_code + "[sp]"+
			p.out_trade_no  + "[sp]"+
			p.trade_no + "[sp]"+
			p.total_amount + "[sp]"+
			p.refund_amount;

		// The string built above joins shop id, auth code, out_trade_no, trade_no, total and
		// refund amount with "[sp]" in that fixed order, and LibUtil's RSA routine turns it into
		// request_data. Changing the order or the separator changes what the gateway receives.
		LibUtil sslib = new LibUtil(context);

		p.request_data = sslib.RsaAlipayEncrypt(msource);

		// An unparsable goods_detail is only printed as a stack trace, and the request is still
		// returned without goods detail.
		if (!TextUtils.isEmpty(goods_detail)) {
			try {
				p.goods_detail = new JSONArray(goods_detail);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return p;
	}

	/**
	 * Unlike the pay builder, this one accepts a null context for the version lookup and then
	 * leaves app_ver empty; payc_ver is not set here. auth_code is forced to empty, so
	 * queryTransState reports unknown trade states for this request as PROGRESS.
	 */
	public static SylaLinPayRequestParam makeRefundRequestParam(final Context context, final String trans_no,double total_amount,double discountable_amount, String pay_way, String out_trade_no,String OrgTradeTime) {
		final String softdog_id = GCFunc.getSoftDogId();
		final String lock_serial_no = GCFunc.getSoftDogSerial();

		String app_ver="";
		if(context!=null){
			try {
				app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				app_ver = "unknown";
			}
		}

		SylaLinPayParam param = SylaLinPayParam.getInstance();
		if (null == param){
			return null;
		}


		// The refund gets its own 30-character request number, trans_no plus random digits, in
		// out_request_no. out_trade_no keeps the original payment's number passed in by the
		// caller.
		int append_len = 30 - trans_no.length();

		StringBuilder add_str = new StringBuilder();
		for (int ii = 0; ii < append_len; ++ii) {
			Random r_code = new Random();
			add_str.append(r_code.nextInt(10));
		}

		String request_no = trans_no + add_str.toString();

		SylaLinPayRequestParam p = new SylaLinPayRequestParam();
		p.server_ip = param.sisspay_sisspayapi;
		p.version = GCFunc.getPayVersion();
		p.auth_code = "";
		p.softdog_id = softdog_id;
		p.lock_serial_no = lock_serial_no;
		p.branch_no =GCFunc.getBranchNo1();
		p.app_name = ExtFunc.getMobileAppName();
		p.app_ver = app_ver;
		p.siss_pay_id = param.sisspay_shopno;//模块商户号
		p.order_title = "条码支付-" + GCFunc.getBranchName();
		p.total_amount = ExtFunc.formatDoubleValueEx(total_amount);//金额
		p.discountable_amount = ExtFunc.formatDoubleValueEx(discountable_amount);
		p.undiscountable_amount = "0";
		// refund_amount equals total_amount. Any value other than "0" makes queryTransState report
		// a trade still in TRADE_SUCCESS as a failed refund.
		p.refund_amount = ExtFunc.formatDoubleValueEx(total_amount);//退款传该参数
		p.OrgTradeTime = OrgTradeTime;
		p.out_trade_no = out_trade_no;
		p.pay_way = pay_way;
		p.branch_name = GCFunc.getBranchName();
		p.siss_posid = GCFunc.getPosID();
		p.siss_oper_id = GCFunc.getOperID();
		p.siss_oper_name = GCFunc.getOperName();
		p.out_request_no = request_no;

		//sp的方式来加密
		String msource= p.siss_pay_id + "[sp]" +
			p.auth_code + "[sp]"+
			p.out_trade_no  + "[sp][sp]"+
			p.total_amount + "[sp]"+
			p.refund_amount;

		// The doubled "[sp][sp]" leaves the trade_no slot empty, so the encrypted string keeps the
		// six-field layout of a pay request.
		LibUtil sslib = new LibUtil(context);

		p.request_data = sslib.RsaAlipayEncrypt(msource);

		return p;
	}

	/**
	 * 扣款
	 * @param param 请求参数
	 */
	public static void createTrans(SylaLinPayRequestParam param,CompleteBlock block){
		// The handler is bound to the main looper, so the callback runs on the UI thread whatever
		// thread Http uses to invoke the lambda.
		Handler handler=new Handler(Looper.getMainLooper());
		String url="https://"+param.server_ip+"/sisspay/tradepay";
		Http.asyncPost(url, param.toJson(), true, (code, result, errMsg) -> {
			if (code!= HttpResultCode.SUCCESS){
				handler.post(()->block.onComplete(ResultCode.EXCEPTION, null, errMsg));
			}else{
				try {
					Gson response = new Gson();
					SylaLinPayResponse r = response.fromJson(result.toString(),SylaLinPayResponse.class);
					// A malformed body, a reply without code, or a FAIL reply without msg throws
					// here. The catch below reports that as EXCEPTION.
					if(r.code.equalsIgnoreCase(ResponseCode.FAIL)){
						//返回msg为“订单已支付”时不视为失败，继续查询
						if(r.msg.contains("订单已支付") || r.msg.contains("Order paid" )){
							handler.post(()->{
								//直接继续查询即可
								block.onComplete(ResultCode.PROGRESS, r, null);
							});
						}else{
							handler.post(()->{
								//交易失败
								block.onComplete(ResultCode.FAILED, r, r.msg);
							});
						}
					} else if(r.code.equalsIgnoreCase(ResponseCode.WAIT_BUYER_PAY)){
						handler.post(()->{
							//查询订单状态继续查询
							block.onComplete(ResultCode.PROGRESS, r, null);
						});
					} else{
						handler.post(()->{
							//交易完成
							block.onComplete(ResultCode.SUCCESS, r, null);
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(()->{
						block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage());
					});
				}
			}
		});
	}

	/**
	 * 查询交易
	 * @param param 请求参数
	 */
	public static void queryTransState(SylaLinPayRequestParam param,CompleteBlock block){
		// Logs the full request JSON, request_data included, to the local database before each
		// query.
		DbLog.writeLog("查询交易状态","",("思迅pay查询交易："+param.toJson().toString()));
		Handler handler=new Handler(Looper.getMainLooper());
		String url="https://"+param.server_ip+"/sisspay/tradequery";
		Http.asyncPost(url, param.toJson(), true, (code, result, errMsg) -> {
			if (code!=HttpResultCode.SUCCESS){
				handler.post(()->{
					block.onComplete(ResultCode.EXCEPTION, null, errMsg);
				});
			}else{
				try {
					Gson response = new Gson();
					SylaLinPayResponse r = response.fromJson(result.toString(),SylaLinPayResponse.class);
					// The top-level code is checked before trade_status, so a FAIL or
					// WAIT_BUYER_PAY code decides the result whatever trade_status says. For
					// example, a refund query whose reply has TRADE_SUCCESS and refund_amount
					// "12.50" yields FAILED with "退款未成功"; the same reply with refund_amount "0"
					// yields SUCCESS.
					if(r.code.equalsIgnoreCase(ResponseCode.FAIL)){
						//交易失败
						handler.post(()->{
							block.onComplete(ResultCode.FAILED, r, r.msg);
						});
					} else if(r.code.equalsIgnoreCase(ResponseCode.WAIT_BUYER_PAY)){
						handler.post(()->{
							//用户还未支付
							block.onComplete(ResultCode.PROGRESS, r, "用户未支付");
						});
					} else if(r.trade_status.equalsIgnoreCase(TradeStatus.TRADE_SUCCESS)){
						//支付查询时视为成功；退款查询时交易仍为成功状态，说明退款未成功
						if(param.refund_amount.equalsIgnoreCase("0")) {
							handler.post(() -> {
								//交易成功
								block.onComplete(ResultCode.SUCCESS, r, null);
							});
						} else {
							handler.post(() -> {
								//退款未成功
								block.onComplete(ResultCode.FAILED, r, "退款未成功");
							});
						}
					} else if(r.trade_status.equalsIgnoreCase(TradeStatus.REFUND)){
						handler.post(()-> {
							//已退款
							block.onComplete(ResultCode.SUCCESS,r, null);
						});
					} else if(!TextUtils.isEmpty(param.auth_code)) {
						if (r.trade_status.equalsIgnoreCase(TradeStatus.WAIT_BUYER_PAY)) {
							handler.post(() -> {
								//用户还未支付
								block.onComplete(ResultCode.PROGRESS, r, "用户未支付");
							});
						} else {
							handler.post(() -> {
								//其他状态视为交易失败
								block.onComplete(ResultCode.FAILED, r, r.msg);
							});
						}
					} else {
						handler.post(() -> {
							block.onComplete(ResultCode.PROGRESS, r, "用户未支付");
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(()->{
						block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage());
					});
				}
			}
		});
	}

	/**
	 * 获取支付二维码
	 * @param param 请求参数
	 */
	public static void createQrCode(SylaLinPayRequestParam param,CompleteBlock block){
		Handler handler=new Handler(Looper.getMainLooper());
		String url="https://"+param.server_ip+"/sisspay/tradeprecreate";
		Http.asyncPost(url, param.toJson(), true, (code, result, errMsg) -> {
			// Unlike the other calls, a transport failure here reports FAILED rather than
			// EXCEPTION. This method reports EXCEPTION only when the reply cannot be parsed.
			if (code!=HttpResultCode.SUCCESS){
				handler.post(()->{
					block.onComplete(ResultCode.FAILED, null, errMsg);
				});
			}else{
				try {
					Gson response = new Gson();
					SylaLinPayResponse r = response.fromJson(result.toString(),SylaLinPayResponse.class);
					if(r.code.equalsIgnoreCase(ResponseCode.SUCCESS)){
						handler.post(()->{
							// On success the gateway msg also goes into the errors slot.
							block.onComplete(ResultCode.SUCCESS,r, r.msg);
						});
					} else{
						handler.post(()->{
							block.onComplete(ResultCode.FAILED, r, r.msg);
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(()->{
						block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage());
					});
				}
			}
		});
	}

	/**
	 * 退款
	 * @param param 请求参数
	 */
	public static void refund(SylaLinPayRequestParam param,CompleteBlock block){
		Handler handler=new Handler(Looper.getMainLooper());
		String url="https://"+param.server_ip+"/sisspay/traderefund";
		DbLog.writeLog("思迅pay退款","","退款参数："+param.toJson().toString());
		Http.asyncPost(url, param.toJson(), true, (code, result, errMsg) -> {
			if (code!=HttpResultCode.SUCCESS){
				// A transport failure is not reported at once, since the refund may still have
				// reached the gateway. The outcome is found by polling queryTransState with a new
				// counter that starts at zero.
				checkRefundResult(new int[]{0}, param,block);
			}else{
				try {
					Gson response = new Gson();
					SylaLinPayResponse r = response.fromJson(result.toString(),SylaLinPayResponse.class);

					if(r.code.equalsIgnoreCase(ResponseCode.SUCCESS)){
						handler.post(()->{
							block.onComplete(ResultCode.SUCCESS, r,  r.msg);
						});
					} else{
						handler.post(()->{
							block.onComplete(ResultCode.FAILED, r,   r.msg );
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(()->{
						block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage());
					});
				}
			}
		});
	}

	//每3秒查询一次退款结果，网络异常超过5次后放弃
	private static void checkRefundResult(final int[] times, SylaLinPayRequestParam param,CompleteBlock block){
		// times is a one-element array, so every delayed retry shares and increments the same
		// counter across recursive calls.
		Handler handler=new Handler(Looper.getMainLooper());
		// Each attempt waits 3 seconds and then queries; only an EXCEPTION result leads to another
		// attempt.
		handler.postDelayed(() -> queryTransState(param, (code, response, errors) -> {
			int nCount = times[0];
			nCount++;
			times[0] = nCount;
			if (code == ResultCode.EXCEPTION) {
				// The counter goes 1, 2 and so on. The sixth EXCEPTION in a row makes it 6, which
				// is greater than 5, so at most six queries run, with about 18 seconds of delay,
				// before giving up.
				if (nCount > 5) {
					handler.post(() -> block.onComplete(ResultCode.EXCEPTION,null, "由于网络原因，无法确认退款结果，请与客户核对后确认"));
				} else {
					checkRefundResult(times,param,block);
				}
			} else {
				// Any other result, PROGRESS included, ends polling and is passed straight
				// through. queryTransState already delivers on the main looper, so no extra post
				// is needed.
				block.onComplete(code, response, errors);
			}
		}), 3 * 1000);
	}
}
