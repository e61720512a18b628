/*
 * Sends electricity price and usage requests for one switch to a servlet endpoint and reports each
 * outcome to the caller's Handler as a message code. Every request method first calls
 * prepareParams, which puts a fresh RequestParams in the shared params field with the switch's URL
 * and the common fields. The method then adds its own method name and fields and posts through
 * post3. JSON object replies are parsed with fastjson on a single-thread executor shared by all
 * calls, so parsing happens off the network callback and parse jobs run one at a time in
 * submission order. The plain replies "1" and "0" are mapped to codes directly in the callback.
 */
package com.oblator.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblator.swit.smartswitch.AppConfig;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.oblator.swit.smartswitch.elanbon.ElecSwitch;
import com.oblator.swit.smartswitch.elanbon.ElecSwitchPriceInfo;
import com.oblator.swit.smartswitch.elanbon.RSClient;
import com.velmevan.demo.MYApplication;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;

public class ElecSwitchApi extends HttpSender {

	/**
	 * The single shared object, so every caller shares params and executor.
	 */
	private static ElecSwitchApi instance = null;
	/**
	 * Each prepareParams call replaces this, and the request methods add fields to it right
	 * afterwards, so within a request the prepare, add and post steps must stay in that order.
	 */
	private RequestParams params;

	private ElecSwitchApi() {
	}

	/**
	 * 懒汉，线程安全 单例模式
	 */
	public static ElecSwitchApi getInstance(Context context) {
		// Double-checked creation under the class lock, so concurrent first calls through this
		// overload create only one object.
		if (instance == null) {
			synchronized (ElecSwitchApi.class) {
				if (instance == null) {
					instance = new ElecSwitchApi();
				}
			}
		}
		// Overwrites the inherited context on every call, so it holds whatever context was passed
		// most recently.
		instance.context = context;
		return instance;
	}

	/**
	 * 懒汉 单例模式
	 */
	public static ElecSwitchApi getInstance() {
		// Leaves the inherited context as the last getInstance(Context) call set it, or null if
		// that overload was never called.
		if (instance == null) {
			instance = new ElecSwitchApi();
		}
		return instance;
	}

	/**
	 * 获取电量单价
	 * 
	 * @param context
	 * @param uid
	 * @param elecMac
	 * @param handler
	 */
	public void getElecPriceInfos(final Context context, final String uid,
			final String elecMac, final Handler handler) {
		prepareParams(elecMac);
		params.addBodyParameter("method", "get_elec_price_infos");
		params.addBodyParameter("elec_mac", elecMac);
		params.addBodyParameter("user_uid", uid);
		post3(context, params, new ResponseListener() {
			@Override
			public void onSuccess(final String result) {
				try {
					// A reply that is not wrapped in braces is not parsed. For example, a reply of
					// "0" sends 104 at once.
					if (!(result.startsWith("{") && result.endsWith("}"))) {
						handler.sendEmptyMessage(104);
						return;
					}
					// Recreates the executor if it is null or shut down, so this callback always
					// has a live executor to submit the parse to.
					if (executor == null || executor.isShutdown()) {
						executor = Executors.newSingleThreadExecutor();
					}
					executor.execute(new Runnable() {
						@Override
						public void run() {
							ElecSwitchPriceInfo info = null;
							try {
								info = JSON.parseObject(result,
										ElecSwitchPriceInfo.class);
							} catch (Exception e) {
								Log.d("refreshScene", "!!" + e.getMessage());
							}
							// Sends 103 with the parsed ElecSwitchPriceInfo only when its switch
							// MAC equals the requested elecMac. A parse failure (info stays null),
							// a missing MAC or a reply for another switch all send 104.
							if (info != null && info.getSwitchMac() != null
									&& info.getSwitchMac().equals(elecMac)) {
								Message msg = new Message();
								msg.what = 103;
								msg.obj = info;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(104);
							}

						}
					});
				} catch (Exception e) {
					Log.d("refreshScene", "!!" + e.getMessage());
				}
			}

			@Override
			public void onError(String msg) {
				// A network error sends 153 for every Handler-based method here, which keeps it
				// separate from the 104 that getElecPriceInfos sends for a bad reply.
				handler.sendEmptyMessage(153);
			}

		});
	}

	/**
	 * Created together with the singleton. The null and isShutdown checks in the callbacks replace
	 * it when needed.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * 设置分时电量单价
	 * 
	 * @param context
	 * @param uid
	 * @param elecMac
	 * @param spPrice
	 * @param startTime
	 * @param endTime
	 * @param handler
	 */
	public void setElecSpPrice(Context context, final String uid,
			final String elecMac, final String spPrice, final String startTime,
			final String endTime, final Handler handler) {
		// Sends the time-of-use price together with its start and end times in one request.
		prepareParams(elecMac);
		params.addBodyParameter("method", "set_elec_sp_price");
		params.addBodyParameter("elec_mac", elecMac);
		params.addBodyParameter("user_uid", uid);
		params.addBodyParameter("price_sp", spPrice);
		params.addBodyParameter("start_time", startTime);
		params.addBodyParameter("end_time", endTime);
		post3(context, params, new ResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					// Only the exact trimmed reply "1" gives 116. A null, empty, "0" or any other
					// reply gives 117. A null handler means no message is sent.
					if (result == null || TextUtils.isEmpty(result)) {
						if (handler != null) {
							handler.sendEmptyMessage(117);
						}
					} else {
						if (result.equals("0")) {
							if (handler != null) {
								handler.sendEmptyMessage(117);
							}
						} else if (result.equals("1")) {
							if (handler != null) {
								handler.sendEmptyMessage(116);
							}
						} else {
							if (handler != null) {
								handler.sendEmptyMessage(117);
							}
						}
					}
				} catch (Exception e) {
					Log.d("updateElecSpPrice", "!!" + e.getMessage());
				}
			}

			@Override
			public void onError(String msg) {
				handler.sendEmptyMessage(153);
			}

		});
	}

	/**
	 * 设置普通电量单价
	 * 
	 * @param context
	 * @param uid
	 * @param elecMac
	 * @param price
	 * @param handler
	 */
	public void setElecPrice(Context context, final String uid,
			final String elecMac, final String price, final Handler handler) {
		// Same reply mapping as setElecSpPrice, with price_normal in place of the time-of-use
		// fields.
		prepareParams(elecMac);
		params.addBodyParameter("method", "set_elec_price");
		params.addBodyParameter("elec_mac", elecMac);
		params.addBodyParameter("user_uid", uid);
		params.addBodyParameter("price_normal", price);
		post3(context, params, new ResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					if (result == null || TextUtils.isEmpty(result)) {
						if (handler != null) {
							handler.sendEmptyMessage(117);
						}
					} else {
						if (result.equals("0")) {
							if (handler != null) {
								handler.sendEmptyMessage(117);
							}
						} else if (result.equals("1")) {
							if (handler != null) {
								handler.sendEmptyMessage(116);
							}
						} else {
							if (handler != null) {
								handler.sendEmptyMessage(117);
							}
						}
					}
				} catch (Exception e) {
					Log.d("updateElecSpPrice", "!!" + e.getMessage());
				}
			}

			@Override
			public void onError(String msg) {
				handler.sendEmptyMessage(153);
			}

		});
	}

	/**
	 * Requests hourly data from startIndex only, with no end index.
	 */
	public void getHourElecInfo(Context context, String uid,
			final String elecMac, String startIndex, final Handler handler) {
		prepareParams(elecMac);
		params.addBodyParameter("method", "get_hour_elec_info");
		params.addBodyParameter("elec_mac", elecMac);
		params.addBodyParameter("user_uid", uid);
		params.addBodyParameter("start_index", startIndex);
		post3(context, params, new ResponseListener() {
			@Override
			public void onSuccess(final String result) {
				try {
					// Unlike getElecPriceInfos, a reply that is not an object sends 153 here, the
					// same code as a network error.
					if (!(result.startsWith("{") && result.endsWith("}"))) {
						handler.sendEmptyMessage(153);
						return;
					}
					if (executor == null || executor.isShutdown()) {
						executor = Executors.newSingleThreadExecutor();
					}
					executor.execute(new Runnable() {
						@Override
						public void run() {
							List<ElecSwitch> lst;
							try {
								// Parses the reply as an RSClient envelope of ElecSwitch and takes
								// its response body as the list. The anonymous TypeReference keeps
								// the generic type for fastjson. A parse failure sends 153 and
								// returns, so 103 is sent only after a parse that did not throw.
								lst = JSON
										.parseObject(
												result,
												new TypeReference<RSClient<ElecSwitch>>() {
												}).getRespBody();
							} catch (Exception e) {
								Log.d("refreshScene", "!!" + e.getMessage());
								handler.sendEmptyMessage(153);
								return;
							}
							Message msg = new Message();
							msg.what = 103;
							msg.obj = lst;
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					Log.d("refreshScene", "!!" + e.getMessage());
				}
			}

			@Override
			public void onError(String msg) {
				handler.sendEmptyMessage(153);
			}

		});
	}

	/**
	 * 获取每天 电量差
	 * 
	 * @param context
	 * @param uid
	 * @param elecMac
	 * @param handler
	 */
	public void getDayElecInfo(Context context, final String uid,
			final String elecMac, String startIndex, String endIndex,
			final Handler handler) {
		// Same flow as getHourElecInfo, but the request carries a start_index to end_index range.
		prepareParams(elecMac);
		params.addBodyParameter("method", "get_day_elec_info");
		params.addBodyParameter("elec_mac", elecMac);
		params.addBodyParameter("user_uid", uid);
		params.addBodyParameter("start_index", startIndex);
		params.addBodyParameter("end_index", endIndex);
		post3(context, params, new ResponseListener() {
			@Override
			public void onSuccess(final String result) {
				try {
					if (!(result.startsWith("{") && result.endsWith("}"))) {
						handler.sendEmptyMessage(153);
						return;
					}
					if (executor == null || executor.isShutdown()) {
						executor = Executors.newSingleThreadExecutor();
					}
					executor.execute(new Runnable() {
						@Override
						public void run() {
							List<ElecSwitch> lst;
							try {
								lst = JSON
										.parseObject(
												result,
												new TypeReference<RSClient<ElecSwitch>>() {
												}).getRespBody();
							} catch (Exception e) {
								Log.d("refreshScene", "!!" + e.getMessage());
								handler.sendEmptyMessage(153);
								return;
							}
							Message msg = new Message();
							msg.what = 103;
							msg.obj = lst;
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					Log.d("refreshScene", "!!" + e.getMessage());
				}
			}

			@Override
			public void onError(String msg) {
				handler.sendEmptyMessage(153);
			}

		});
	}

	/**
	 * 获取每月电量差
	 * 
	 * @param context
	 * @param uid
	 * @param elecMac
	 * @param handler
	 */
	public void getMonthElecInfo(Context context, final String uid,
			final String elecMac, String startIndex, String endIndex,
			final Handler handler) {
		// Same flow as getDayElecInfo with the monthly method name.
		prepareParams(elecMac);
		params.addBodyParameter("method", "get_month_elec_info");
		params.addBodyParameter("elec_mac", elecMac);
		params.addBodyParameter("user_uid", uid);
		params.addBodyParameter("start_index", startIndex);
		params.addBodyParameter("end_index", endIndex);
		post3(context, params, new ResponseListener() {
			@Override
			public void onSuccess(final String result) {
				try {
					if (!(result.startsWith("{") && result.endsWith("}"))) {
						handler.sendEmptyMessage(153);
						return;
					}
					if (executor == null || executor.isShutdown()) {
						executor = Executors.newSingleThreadExecutor();
					}
					executor.execute(new Runnable() {
						@Override
						public void run() {
							List<ElecSwitch> lst;
							try {
								lst = JSON
										.parseObject(
												result,
												new TypeReference<RSClient<ElecSwitch>>() {
												}).getRespBody();
							} catch (Exception e) {
								Log.d("refreshScene", "!!" + e.getMessage());
								handler.sendEmptyMessage(153);
								return;
							}
							Message msg = new Message();
							msg.what = 103;
							msg.obj = lst;
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					Log.d("refreshScene", "!!" + e.getMessage());
				}
			}

			@Override
			public void onError(String msg) {
				handler.sendEmptyMessage(153);
			}

		});
	}

	/**
	 * Takes no Handler and passes a null context to post3. The outcome is shown only as a toast on
	 * the application context. The device field is sent as "mac" rather than "elec_mac".
	 */
	public void updateTimeZone(final String uid, final String mac,
			final String timeZone) {
		prepareParams(mac);
		params.addBodyParameter("method", "update_time_zone");
		params.addBodyParameter("user_uid", uid);
		params.addBodyParameter("mac", mac);
		params.addBodyParameter("time_zone", timeZone);
		post3(null, params, new ResponseListener() {

			@Override
			public void onSuccess(String responseBody) {
				// Only the trimmed reply "1" shows the success toast. Any other reply, and any
				// network error, shows the failure toast.
				if (responseBody.equals("1")) {
					Toast.makeText(
							MYApplication.getAppContext().getApplicationContext(),
							"time zone calibrated success", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(MYApplication.getAppContext().getApplicationContext(),
							"time zone calibrated failed", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onError(String msg) {
				Toast.makeText(MYApplication.getAppContext().getApplicationContext(),
						"time zone calibrated failed", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 请求相关信息 封装
	 * 
	 * @param mac
	 */
	public void prepareParams(String mac) {
		// Uses the stored IP only when the lookup returns exactly two elements and the first is
		// non-null and contains a dot. For example, {"myhost", "9000"} has no dot, so
		// AppConfig.defaultIp is used. The second element is never read, because buildUrl always
		// uses port 8080.
		String[] ipPortAry = SwitchDatabase.getInstance().getSwitchIpPort(mac);
		String ip = AppConfig.defaultIp;
		if (ipPortAry != null && ipPortAry.length == 2) {
			ip = ipPortAry[0] == null || !ipPortAry[0].contains(".") ? ip
					: ipPortAry[0];
		}
		params = new RequestParams(buildUrl(ip));
		// Common fields every request carries. timeStamp is the current epoch milliseconds as a
		// decimal string.
		params.addBodyParameter("format", "json");
		params.addBodyParameter("from", "android");
		params.addBodyParameter("v", "1.1.2");
		params.addBodyParameter("timeStamp", System.currentTimeMillis() + "");
		// Connect timeout of 10 000 ms.
		params.setConnectTimeout(1000 * 10);
	}

}
