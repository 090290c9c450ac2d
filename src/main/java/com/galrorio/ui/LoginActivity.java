/*
 * Signs the user in with QQ and mirrors the profile to a remote customer record. login either
 * answers at once with the stored user or puts the caller's listener into the application and
 * opens this activity, which takes the listener back and starts the QQ login. When the login
 * returns an openid, the user is stored and the caller is notified, and a profile request fills in
 * nickname and photo before createUser looks up the record by customer id and creates or updates
 * it. onActivityResult must hand the QQ result to mListener, or none of these callbacks run.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galrorio.Op4apicloud;
import com.galrorio.TWOFApplication;
import com.galrorio.model.User;
import com.galrorio.util.MyStringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stickercamera.base.BaseActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiaoqiao.theworldofface.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	获取用户信息    @link Op4apicloud.getCustomeruserbycId
 *  创建新的用户    @link Op4apicloud.getCreateCustomeruser
 * */
public class LoginActivity extends BaseActivity {
	/**
	 * getQQUserInfo calls only onError, onComplete and onCancel on this interface.
	 */
	public static interface QQGetDateListener {
		void onComplete(Object result);

		void onError(UiError error);

		void onCancel();

		void onStart();
	}

	/**
	 * A user counts as logged in only when both the user and its id are non-null; otherwise the
	 * listener waits under the "listener" key for onCreate to take it.
	 */
	public static void login(Activity context, IUiListener olc) {
		if (TWOFApplication.shareApplication(context).getLoginUser() == null
				|| TWOFApplication.shareApplication(context).getLoginUser()
						.getId() == null) {
			TWOFApplication.shareApplication(context).putValues("listener", olc);
			context.startActivity(new Intent(context, LoginActivity.class));
		} else {
			if (null != olc) {
				olc.onComplete(TWOFApplication.shareApplication(context)
						.getLoginUser());
			}
		}
	}

	/**
	 * Kept as a field so onActivityResult can route the QQ login result to it.
	 */
	IUiListener mListener;
	public Tencent mTencent;
	IUiListener mOnLoginComplite;
	TWOFApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ButterKnife.inject(this);
		mApplication = (TWOFApplication) getApplication();
		mOnLoginComplite = (IUiListener) mApplication.removeValues("listener");
		doLogin();
	}

	private void doLogin() {
		mTencent = Tencent
				.createInstance("YOUR_QQ_APP_ID", this);
		mListener = new IUiListener() {
			@Override
			public void onError(UiError uiError) {
				finish();
			}

			@Override
			public void onComplete(Object o) {
				final User user = new User();
				if (o instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) o;
					try {
						// The token and openid must be set on mTencent before getQQUserInfo, which
						// builds its request from mTencent.getQQToken().
						initOpenidAndToken(jsonObject);
						if (jsonObject.getString("openid") != null) {
							user.setId(jsonObject.getString("openid"));
							user.setCustomer_id(jsonObject.getString("openid"));
							mApplication.setLoginUser(user);
						}
						// The caller is notified at the end of onComplete as soon as the openid is
						// set, without waiting for this profile request; its callback writes
						// nickname and photo into the same User object.
						getQQUserInfo(LoginActivity.this, mTencent,
								new QQGetDateListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onError(UiError error) {
										finish();
									}

									@Override
									public void onComplete(Object obj) {
										JSONObject json = (JSONObject) obj;
										try {
											user.setNickname(json
													.getString("nickname"));
											user.setPhoto(json
													.getString("figureurl_qq_2"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// setLoginUser comes before createUser because createUser
										// reads the user back from the application.
										mApplication.setLoginUser(user);
										createUser(LoginActivity.this);
										finish();
									}

									@Override
									public void onCancel() {
										finish();
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (user.getId() != null) {
					mApplication.setLoginUser(user);
					if (mOnLoginComplite != null) {
						mOnLoginComplite.onComplete(user);
					}
				}
			}

			@Override
			public void onCancel() {
				finish();
			}
		};
		mTencent.login(this, "get_simple_userinfo", mListener);
	}
	
	

	/**
	 * 手机客户创建一个客户接口
	 * 
	 * @param activity
	 */
	public static void createUser(final Activity activity) {
		// Nothing is sent without a customer id and a nickname, or when the nickname is 注销.
		final User user = TWOFApplication.shareApplication(activity)
				.getLoginUser();
		if (user == null || user.getCustomer_id() == null
				|| user.getNickname() == null|| user.getNickname().equals("注销")) {
			return;
		}
		MyStringRequest.request(activity, Op4apicloud.getCustomeruserbycId(user
				.getCustomer_id()), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<User> tempData = new Gson().fromJson(response,
						new TypeToken<ArrayList<User>>() {
						}.getType());
				// An empty list, such as the response [], means no record exists for this customer
				// id, so a new one is created; both result callbacks are left empty.
				if (tempData.size() < 1) {
					HashMap<String, String> model = new HashMap<String, String>();
					model.put("customer_id", user.getCustomer_id());
					model.put("nickname", user.getNickname());
					model.put("photo", user.getPhoto());
					Op4apicloud.createClassItem(activity, model,
							Op4apicloud.getCreateCustomeruser(),
							new Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							});
				} else {
					try {
						// The stored record may still lack a nickname or photo.
						if (!TextUtils.equals(tempData.get(0).getNickname(),
								user.getNickname())
								|| !TextUtils.equals(tempData.get(0).getPhoto(),
										user.getPhoto())) {
							// The update is sent only when the first stored record's nickname or
							// photo differs, addressed to that record's id with _method set to
							// PUT.
							HashMap<String, String> model = new HashMap<String, String>();
							model.put("customer_id", user.getCustomer_id());
							model.put("nickname", user.getNickname());
							model.put("photo", user.getPhoto());
							model.put("_method", "PUT");

							Op4apicloud.createClassItem(
									activity,
									model,
									Op4apicloud.getCreateCustomeruser() + "/"
											+ tempData.get(0).getId(),
									new Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
										}
									}, new ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
										}
									});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * Only request code 11101 is forwarded to the Tencent SDK, which reports the result through
	 * mListener.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// QQ 登录回调的请求码
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					mListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void getQQUserInfo(Context ctx, Tencent mTencent,
			final QQGetDateListener mDataListener) {
		// With a null Tencent instance nothing happens and the listener is never called.
		if (mTencent != null) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					if (mDataListener != null) {
						mDataListener.onError(e);
					}
				}

				@Override
				public void onComplete(Object response) {
					if (mDataListener != null) {
						mDataListener.onComplete((JSONObject) response);
					}
				}

				@Override
				public void onCancel() {
					if (mDataListener != null) {
						mDataListener.onCancel();
					}
				}
			};
			UserInfo mInfo = new UserInfo(ctx, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	/** * 初始化AccessToken */
	private void initOpenidAndToken(JSONObject jsonObject) {
		// The values are applied only when all three are non-empty; a missing key throws
		// JSONException, which is printed and ignored, and the token is not set.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
