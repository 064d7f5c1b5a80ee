/*
 * Wraps each server request of the app in one static method: it packs the arguments into a single
 * "i" query value joined by "|", sends it through CGAppClientBase, and turns the JSON reply into a
 * model object, mostly via GsonTools.getPerson. The caller's HttpResponseHandler is wrapped in the
 * project's JsonHttpResponseHandler, which receives the parsed object. No state is kept between
 * calls. The exceptions are syncWhiteLists, which posts a form body and forwards the callbacks by
 * hand, and newLogin, which clears stored messages and saves the user name before passing the
 * result on.
 */
package com.tallefen.car.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.tallefen.car.custom.JsonHttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.db.CarWizardGPSManager;
import com.tallefen.car.model.BTKeyResponse;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.BasicResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.CheckUeResponse;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.model.UeDetailResponse;
import com.tallefen.car.model.VehicleTypeBean;
import com.tallefen.car.model.WhiteList;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.PreferenceUtils;

import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务器中App的Client,对所有功能请求的封装 所有访问参数采用参数串拼接方式。
 */
public class CGAppClient {

	public static final String TAG = "CGAppClient";
	/**
	 * 检查用户名是否合法
	 * @param context
	 * @param userName
	 * @param handler
	 */
	public static void checkAccount(Context context, String userName,
			HttpResponseHandler<ResponseJsonObj> handler) {
		// The name is put into the query as it is, with no escaping, so the server sees exactly
		// the text passed in.
		CGAppClientBase.get(context,"rk_checkAccount?i="+userName , null,
				new JsonHttpResponseHandler<ResponseJsonObj>(handler) {
					// The isCache flag is ignored; cached and fresh bodies are parsed the same way
					// into a ResponseJsonObj.
					protected ResponseJsonObj parseResponse(String rawJsonData,
							boolean isCache) {
						
						ResponseJsonObj responseJsonObj=GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);
						return responseJsonObj;
					}

				});
	}
	
	/**
	 * 获取验证码
	 * @param context
	 * @param userName
	 * @param phoneNumber
	 * @param handler
	 */
	public static void getVeriCode(Context context, String userName,String phoneNumber,
			HttpResponseHandler<ResponseJsonObj> handler) {
		// The two values are joined in the order name then phone, e.g. user "u" and phone "p" give
		// "rk_getVeriCode?i=u|p". The server splits on "|", so neither value may contain one.
		CGAppClientBase.get(context,"rk_getVeriCode?i="+userName+"|"+phoneNumber , null,
				new JsonHttpResponseHandler<ResponseJsonObj>(handler) {
					protected ResponseJsonObj parseResponse(String rawJsonData,
							boolean isCache) {
						
						ResponseJsonObj responseJsonObj=GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);
						return responseJsonObj;
					}

				});
	}
	
	/**
	 * 设置密码
	 * @param context
	 * @param userName
	 * @param password
	 * @param handler
	 */
	public static void setPassword(Context context, String userName,
			String password, HttpResponseHandler<ResponseJsonObj> handler) {
		// Sent as a GET with the name and password in the "i" value, in that order.
		CGAppClientBase.get(context,"rk_setPwd?i="+userName+"|"+password , null,
				new JsonHttpResponseHandler<ResponseJsonObj>(handler) {
					protected ResponseJsonObj parseResponse(
							String rawJsonData, boolean isCache) {
						
						ResponseJsonObj responseJsonObj=GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);						
						return responseJsonObj;
					}

				});
	}
	
	/**
	 * 注册
	 * @param context
	 * @param userName
	 * @param password
	 * @param handler
	 */
	public static void register(Context context, String userName,
			String password, HttpResponseHandler<ResponseJsonObj> handler) {
		// Same query shape as setPassword ("name|password"), but it goes to the registration
		// endpoint.
		CGAppClientBase.get(context,"rk_register?i="+userName+"|"+password , null,
				new JsonHttpResponseHandler<ResponseJsonObj>(handler) {
					protected ResponseJsonObj parseResponse(
							String rawJsonData, boolean isCache) {
						ResponseJsonObj responseJsonObj=GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);						
						return responseJsonObj;
					}

				});
	}

	
	/**
	 * 修改密码
	 * @param context
	 * @param spiritIdStr
	 * @param oldPwd
	 * @param newPwd
	 * @param handler
	 */
	public static void changePassword(Context context, String spiritIdStr,
			String oldPwd, String newPwd,
			HttpResponseHandler<BasicResponse> handler) {
		// The order is id, old password, new password, e.g. "cp?i=7|a|b". Swapping the two
		// passwords changes their meaning on the server.
		CGAppClientBase.get(context, "cp?i=" + spiritIdStr + "|"
				+ oldPwd + "|" + newPwd, null,
				new JsonHttpResponseHandler<BasicResponse>(handler) {
					protected BasicResponse parseResponse(String rawJsonData,
							boolean isCache) {
						return GsonTools.getPerson(rawJsonData, BasicResponse.class);
					}
				});
	}


	public static void getUETrack(Context context, String spiritId,
			String s, String e, HttpResponseHandler<Vector<Object>> handler) {
		String url = null;
		// The query grows with the time bounds. With neither bound it is "id|0", with only s it is
		// "id|0|s", and with both it is "id|0|s|e". The literal 0 always sits in the second slot.
		if (s == null && e == null) {
			url = spiritId + "|" + 0;
		} else if (s != null && e == null) {
			url = spiritId + "|" + 0 + "|" + s;
		} else if (s != null && e != null) {
			url = spiritId + "|" + 0 + "|" + s
					+ "|" + e;
		}
		CGAppClientBase.get(context, "rkb_ueTrack?i=" + url, null,
				new JsonHttpResponseHandler<Vector<Object>>(handler) {
					@Override
					protected Vector<Object> parseResponse(String rawJsonData,
							boolean isCache) {
						// The reply is not mapped with Gson; CarWizardGPSManager.parseFromJson
						// turns the raw JSON into the Vector that the handler receives.
						return CarWizardGPSManager.parseFromJson(rawJsonData);
					}
				});
	}

	public static void getUeStatusInfo(Context context, String spiritId,
			HttpResponseHandler<SpiritStatusResponse> handler) {
		CGAppClientBase.get(context, "rkb_ueStatus?i=" + spiritId, null,
				new JsonHttpResponseHandler<SpiritStatusResponse>(handler) {
					protected SpiritStatusResponse parseResponse(
							String rawJsonData, boolean isCache) {
						return GsonTools.getPerson(rawJsonData, SpiritStatusResponse.class);
					}
				});
	}

	public static void getUEList(Context context, String spiritId,
			HttpResponseHandler<UEListBean> handler) {
		CGAppClientBase.get(context, "rkb_ueList?i=" + spiritId, null,
				new JsonHttpResponseHandler<UEListBean>(handler) {
					protected UEListBean parseResponse(String rawJsonData,
							boolean isCache) {
						return GsonTools.getPerson(rawJsonData, UEListBean.class);
					}
				});
	}

	public static void protectSetting(Context context, String spiritIdStr,
			String cmd, HttpResponseHandler<BasicResponse> handler) {
		// The command string is appended after the id with no checks, so the caller decides which
		// protection setting is sent.
		CGAppClientBase.get(context, "cmdtoue?i=" + spiritIdStr
				+ "|" + cmd, null,
				new JsonHttpResponseHandler<BasicResponse>(handler) {
					protected BasicResponse parseResponse(String rawJsonData,
							boolean isCache) {
						return GsonTools.getPerson(rawJsonData, BasicResponse.class);
					}
				});
	}

	public static void queryUeDetail(Context context, String userId,
			String spiritIdStr, HttpResponseHandler<UeDetailResponse> handler) {
		// The order is userId first, then the device id string.
		CGAppClientBase.get(context, "get_uedetail?i=" + userId
				+ "|" + spiritIdStr, null,
				new JsonHttpResponseHandler<UeDetailResponse>(handler) {
					protected UeDetailResponse parseResponse(
							String rawJsonData, boolean isCache) {
						return GsonTools.getPerson(rawJsonData, UeDetailResponse.class);
					}
				});
	}

	public static void checkUE(Context context, String userId,
			String spiritSnStr, HttpResponseHandler<CheckUeResponse> handler) {
		// The order is userId first, then the serial string. The reply is read as a
		// CheckUeResponse.
		CGAppClientBase.get(context, "rk_checkue?i=" + userId + "|"
				+ spiritSnStr, null,
				new JsonHttpResponseHandler<CheckUeResponse>(handler) {
					protected CheckUeResponse parseResponse(
							String rawJsonData, boolean isCache) {
						return GsonTools.getPerson(rawJsonData, CheckUeResponse.class);
					}
				});
	}
	
	/**
	 * 后六位验证绑定
	 * @param context
	 * @param spiritId
	 * @param spiritIdStr
	 * @param lastSixStr
	 * @param handler
	 */
	public static void checkLastSixNum(Context context, String spiritId,
			String spiritIdStr, String lastSixStr,
			HttpResponseHandler<BasicResponse> handler) {
		// The fields go out in the reverse of the parameter order: last six digits first, then
		// spiritIdStr, then spiritId.
		CGAppClientBase.get(context, "bind_lastsix?i=" + lastSixStr
				+ "|" + spiritIdStr + "|"
				+ spiritId, null,
				new JsonHttpResponseHandler<BasicResponse>(handler) {
					protected BasicResponse parseResponse(String rawJsonData,
							boolean isCache) {
						return GsonTools.getPerson(rawJsonData, BasicResponse.class);
					}
				});
	}

	public static void bindUe(Context context, String spiritId,
			String spiritIdStr, HttpResponseHandler<BaseResponse> handler) {
		// The account id comes first, then the device id string. The reply is a BaseResponse.
		CGAppClientBase.get(context, "add_device?i=" + spiritId
				+ "|" + spiritIdStr, null, new JsonHttpResponseHandler<BaseResponse>(handler) {
			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isCache) {
				return GsonTools.getPerson(rawJsonData, BaseResponse.class);
			}
		});
	}

	public static void deleteUe(Context context, String spiritId,
			List<CGDevice> devices, HttpResponseHandler<String> handler) {
		// Only the serial number of each device is sent, taken in list order.
		String[] spritids = new String[devices.size()];
		for(int i = 0 ; i < devices.size() ; ++i) {
			CGDevice device = devices.get(i);
			spritids[i] = device.getSpiritSn();
		}
		
		StringBuilder sb = new StringBuilder();
		// Each serial is followed by "|", so the joined text always ends with a separator.
		for (int i = 0; i < spritids.length; i++) {
			sb.append(spritids[i]);
			sb.append("|");
		}
		// The account id is followed by the device count, then the serial list. For id "9" and
		// serials "A" and "B" the value is "9|2|A|B|".
		StringBuilder info = new StringBuilder(spiritId).append(
				"|").append(spritids.length).append(
				"|").append(sb);
		// With an empty list no request is sent, so the handler gets no callback at all.
		if (spritids.length > 0) {
			CGAppClientBase.get(context, "unbsm?i=" + info, null, new JsonHttpResponseHandler<String>(handler) {
				@Override
				protected String parseResponse(String rawJsonData, boolean isCache) {
					// The body is handed over as raw text, without JSON parsing.
					return rawJsonData;
				}
			});
		}		
	}

	public static void deletekey(Context context, String spiritIdStr, String ueSn,
			String BTKeySn, HttpResponseHandler<BaseResponse> handler) {
		// The order is account id, device serial, then Bluetooth key serial.
		CGAppClientBase.get(context, "delete_keylist?i=" + spiritIdStr
				+ "|" + ueSn + "|" + BTKeySn,
				null, new JsonHttpResponseHandler<BaseResponse>(handler) {
					@Override
					protected BaseResponse parseResponse(String rawJsonData,
							boolean isCache) {
						return GsonTools.getPerson(rawJsonData, BaseResponse.class);
					}
				});
	}
   public static void getVehicleType(Context context, String spiritIdStr,String brandCode,
		   HttpResponseHandler<VehicleTypeBean> handler) {
		// The brand code follows the id. The reply is a VehicleTypeBean.
		CGAppClientBase.get(context,"get_vehicletype?i="+spiritIdStr+"|"+brandCode , null,
				new JsonHttpResponseHandler<VehicleTypeBean>(handler) {
					protected VehicleTypeBean parseResponse(
							String rawJsonData, boolean isCache) {
						
						VehicleTypeBean vehicleTypeResponse= GsonTools.getPerson(rawJsonData, VehicleTypeBean.class);
						return vehicleTypeResponse;
					}

				});
	}
   
   public static void upLoadCarParameter(Context context, String spiritIdStr,String ueSn, 
		   String brand,String model,String type,String carYear,String vehicleEngine,
		   HttpResponseHandler<BaseResponse> handler) {
		// Seven fields are sent in a fixed order: id, serial, brand, model, type, year and engine.
		// The server reads them by position.
		CGAppClientBase.get(context,"update_carparameter?i="+spiritIdStr+"|"+ueSn
				+"|"+brand+"|"+model+"|"+type
				+"|"+carYear+"|"+vehicleEngine, null,
				new JsonHttpResponseHandler<BaseResponse>(handler) {
					protected BaseResponse parseResponse(
							String rawJsonData, boolean isCache) {
						
						BaseResponse carParameterResponse=GsonTools.getPerson(rawJsonData, BaseResponse.class);
						return carParameterResponse;
					}

				});
	}

	public static void attentionDevice(Context context, String spiritId,
			String personSpiritSn, HttpResponseHandler<BaseResponse> handler) {
		// Same "id|serial" query as activateDevice, but it goes to the attention endpoint.
		CGAppClientBase.get(context, "attention_device?i=" + spiritId
				+ "|" + personSpiritSn, null, new JsonHttpResponseHandler<BaseResponse>(handler) {
			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isCache) {
				return GsonTools.getPerson(rawJsonData, BaseResponse.class);
			}
		});
	}

	public static void activateDevice(Context context, String spiritId,
			String personSpiritSn, HttpResponseHandler<BaseResponse> handler) {
		// Same query shape as attentionDevice, sent to the activation endpoint.
		CGAppClientBase.get(context, "active_device?i=" + spiritId
				+ "|" + personSpiritSn, null, new JsonHttpResponseHandler<BaseResponse>(handler) {
			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isCache) {
				return GsonTools.getPerson(rawJsonData, BaseResponse.class);
			}
		});
	}

	public static void bindIdentityInfo(Context context, String spiritId,
			String ownName, String ownIdentify, String ownPhone,
			HttpResponseHandler<BaseResponse> handler) {
		// The owner's name, ID number and phone follow the account id in that order.
		CGAppClientBase.get(context, "add_userdetail?i="+spiritId+"|"+ownName
				+"|"+ownIdentify+"|"+ownPhone, null, new JsonHttpResponseHandler<BaseResponse>(handler) {
			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isCache) {
				return GsonTools.getPerson(rawJsonData, BaseResponse.class);
			}
		});
	}

	public static void queryWhiteLists(Context c, String ueSn, String BindNum, HttpResponseHandler<WhiteList> handler) {		
		// The serial and bind number go in the query. The reply is mapped to a WhiteList.
		CGAppClientBase.get(c, "rk_querykeylists?i="+ueSn+"|"+BindNum,  null,
				new JsonHttpResponseHandler<WhiteList>(handler) {
					@Override
					protected WhiteList parseResponse(String rawJsonData,
							boolean isCache) {
						WhiteList bl=GsonTools.getPerson(rawJsonData, WhiteList.class);
						return bl;
					}
				});
	}
	
	public static void syncWhiteLists(Context c,final String ueSn,
			String BindNum, String vflg , String index ,String mac ,final HttpResponseHandler<BaseResponse> handler) {
		// One object holding index and macAddress is wrapped in a one-element array, e.g.
		// [{"index":"1","macAddress":"m"}]. If put throws, the trace is printed and the object is
		// sent with whatever fields it has.
		JSONObject object = new JSONObject();
		try {
			object.put("index",index);
			object.put("macAddress",mac);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(object);
		RequestParams requestParams = new RequestParams();
		// The array goes out as the form field "data" in the POST body, while the serial, bind
		// number and flag stay in the query.
		requestParams.put("data", jsonArray.toString());
		Logger.i("------index:"+index+" macAddress:"+mac);
		
		// Unlike the GET methods, a null context is passed. The library's own
		// BaseJsonHttpResponseHandler is used here instead of the project wrapper, so each
		// callback below forwards to the caller by hand.
		CGAppClientBase.post(null , "rk_synckeylists?i="+ ueSn+"|" + BindNum+"|" + vflg,
				requestParams , new BaseJsonHttpResponseHandler<BaseResponse>() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, BaseResponse errorResponse) {
						Logger.d(""+rawJsonData);
						// The caller's handler may be null; the failure is then only logged.
						if (handler != null) {
							handler.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						}
					}
					
					@Override
					public void onStart() {
						// The superclass start handling runs first, then the caller is told the
						// request has begun.
						super.onStart();
						if (handler != null) {
							handler.onStart();
						}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
							BaseResponse response) {
						Logger.d(""+rawJsonData);
						// The handler is called only when non-null, and receives the parsed
						// BaseResponse along with the raw body.
						if (handler != null) {
							handler.onSuccess(statusCode, headers, rawJsonData, response);
						}
					}
					
					// The library calls this for both success and failure bodies. The same
					// BaseResponse mapping is used in both cases, and isFailure is only passed
					// along.
					@Override
					protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) {
						Logger.i("-----syncWhiteLists"+rawJsonData);
						BaseResponse bl=GsonTools.getPerson(rawJsonData, BaseResponse.class);
						return bl;
					}
				});
	}

	public static void newLogin(final Context context, final String userName, String password,String spiritId,
								HttpResponseHandler<ResponseJsonObj> handler){
		// The device label is the model and the OS release joined by "_", e.g. model "X1" on
		// release "13" gives "X1_13".
		String model = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		String system = model+"_"+osVersion;
		String imei = AndroidTool.getIMEI(context);
		String version = AndroidTool.getCurrentAppVersionName(context);
		String spirit_sn = "";
		// The last field is always present. A null spiritId leaves a trailing "|", so the query
		// keeps six fields either way.
		if(spiritId == null){
			spirit_sn = "|";
		}else{
			spirit_sn = "|"+spiritId;
		}
		// An example query is "rk_newlogin?i=u|p|X1_13|<imei>|<version>|", where the final slot is
		// empty when no spiritId was given.
		String url = "rk_newlogin?i="+ userName+"|"+password+"|"+
				system+"|"+imei+"|"+version+spirit_sn;
		CGAppClientBase.get(context,url,null, new JsonHttpResponseHandler<ResponseJsonObj>(handler) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
								  ResponseJsonObj response) {
				// The local cleanup runs only for a reply with state 0. Any other state, or a
				// failure, leaves stored messages and the saved name untouched.
				if(response.getState() == 0){
					// The default is "", so the first login on a device, with no name saved, also
					// counts as a different user and clears the message table.
					String name = PreferenceUtils.getPrefString(context, "USER_NAME", "");
					// a different user logged in: drop the previous user's stored messages
					if(name != null && !userName.trim().equals(name.trim())){
						// The helper is closed in finally, even when getting the database or the
						// delete throws.
						DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "messages-db", null);
						try {
							SQLiteDatabase db = helper.getWritableDatabase();
							new DaoMaster(db).newSession().getMessageDao().deleteAll();
						} finally {
							helper.close();
						}
					}
					// The name is saved on every state-0 login, so the next login is compared
					// against this user.
					PreferenceUtils.setPrefString(context,"USER_NAME",userName);
				}
				// Passing control to the superclass delivers the result to the caller's handler,
				// after the cleanup above has finished.
				super.onSuccess(statusCode, headers, rawJsonData, response);
			}

			protected ResponseJsonObj parseResponse(String rawJsonData,boolean isCache) {
				ResponseJsonObj responseJsonObj=GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);
				return responseJsonObj;
			}
		});
	}

	public static void login(Context context, String UserName,
							String Password, HttpResponseHandler<ResponseJsonObj> handler) {
		// Only the name and password are sent; this query carries none of the device, IMEI or
		// version fields that newLogin adds, and it does no local cleanup.
		CGAppClientBase.get(context,"rk_login?i="+UserName+"|"+Password , null,
				new JsonHttpResponseHandler<ResponseJsonObj>(handler) {
					protected ResponseJsonObj parseResponse(
							String rawJsonData, boolean isCache) {
						ResponseJsonObj responseJsonObj=GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);						
						return responseJsonObj;
					}

				});
	}

	public static void confirmBTKey(Context context, String spiritId,
			String BTKeySn , String id , HttpResponseHandler<BaseResponse> handler) {
		// The account id, key serial and id are sent in that order. The raw reply is logged before
		// it is mapped.
		CGAppClientBase.get(context, "confirm_bluekey?i=" + spiritId
				+ "|" + BTKeySn + "|" + id, null, new JsonHttpResponseHandler<BaseResponse>(handler) {
			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isCache) {
				Logger.i("------confirmBTKey:"+rawJsonData);
				return GsonTools.getPerson(rawJsonData, BaseResponse.class);
			}
		});
	}

	public static void getBTKeyInfo(Context context, String spiritId,
			String BTKeySn , String id , HttpResponseHandler<BTKeyResponse> handler) {
		// This uses the same three fields as confirmBTKey, but the reply is mapped to a
		// BTKeyResponse.
		CGAppClientBase.get(context, "get_bluekeyinfo?i=" + spiritId
				+ "|" + BTKeySn + "|" + id, null, new JsonHttpResponseHandler<BTKeyResponse>(handler) {
			@Override
			protected BTKeyResponse parseResponse(String rawJsonData, boolean isCache) {
				Logger.i("------getBTKeyInfo:"+rawJsonData);
				return GsonTools.getPerson(rawJsonData, BTKeyResponse.class);
			}
		});
	}
}
