/*
 * Handles sign-in for the app in three ways: a typed username and password, a Facebook session
 * opened through the embedded login button, and dialogs for sign-up and password reset. Each
 * server request runs on a new background thread through Connect.RequestHTTPGet, and its result is
 * posted back to the UI thread. An empty response string counts as a network failure and shows the
 * shared error dialog. A successful login stores the raw response with MyInfos.pushMyInfos and
 * asks ActivityMain to refresh its menu. Facebook session changes reach onSessionStateChange
 * through the callback held by UiLifecycleHelper, and every lifecycle override forwards to that
 * helper.
 */
package com.cyterex.funny.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.cyterex.funny.activity.ActivityMain;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.MyInfos;
import com.cyterex.funny.lib.Result;
import com.cyterex.funny.networking.Connect;

import java.net.URLEncoder;
import java.util.Arrays;

public class LoginFragment extends Fragment implements OnClickListener{
	/**
	 * Set in onCreate and used by the dialogs, toasts and worker threads. It is cast to Activity
	 * to post network-error dialogs, so it must be the host activity.
	 */
	private Context context;
	private static final String TAG = "LoginFragment";
	String FILENAME = "AndroidSSO_data";
	private UiLifecycleHelper uiHelper;
	private EditText edt_usname;
	private EditText edt_password;
	private TextView tv_forgotpass;
	private TextView tv_sign_up;
	private Button btn_login;
	/**
	 * Given to UiLifecycleHelper in onCreate. It runs on each change in the Facebook session's
	 * state and passes the change on to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must exist before any other lifecycle override runs, because onResume,
		// onPause, onDestroy, onSaveInstanceState and onActivityResult all call it.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_login, container, false);
		// Tìm kiếm facebook button
		LoginButton authButton = (LoginButton) view
				.findViewById(R.id.login_button);
		// Binding the button to this fragment sends the login result back through this fragment's
		// onActivityResult, which passes it on to uiHelper.
		authButton.setFragment(this);
		authButton
				.setReadPermissions(Arrays.asList(new String[] { "email", "user_status" }));

		edt_usname = (EditText) view.findViewById(R.id.edt_usname);
		edt_password = (EditText) view.findViewById(R.id.edt_password);
		tv_forgotpass = (TextView) view.findViewById(R.id.tv_forgot_pass);
		tv_sign_up = (TextView) view.findViewById(R.id.tv_sign_up);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		ImageView btnBack = (ImageView)view.findViewById(R.id.imgv_header);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		LinearLayout ll_admob = (LinearLayout) view.findViewById(R.id.ll_admob);
		// Library.admob builds an ad view, which is placed in the ll_admob container of the
		// inflated layout.
		ll_admob.addView(Library.admob(getActivity()));
		btn_login.setOnClickListener(this);
		tv_sign_up.setOnClickListener(this);
		tv_forgotpass.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by reference against the stored fields. Each branch is a
		// separate if, so only the matching view's action runs.
		if (v == btn_login) {
			// Both fields are URL-encoded before the length check so they can go straight into the
			// query string. Encoding never makes non-empty text empty, so only blank fields are
			// rejected. For example, "a b" becomes "a+b", which has length 3.
			String username = URLEncoder.encode(edt_usname.getText().toString());
			String pass = URLEncoder.encode(edt_password.getText().toString());
			if ((username.length()>0)&&(pass.length()>0)) {
				actionLogin(username, pass);
			} else {
				Toast.makeText(context, getText(R.string.email_or_password_not_empty),
						Toast.LENGTH_SHORT).show();
			}
		}
		if (v == tv_sign_up) {
			signUp();
		}
		if (v == tv_forgotpass) {
			
			// A new reset dialog is built on each tap of the forgot-password text.
			final Dialog dialog = new Dialog(context, R.style.DialogSlideAnimFade);
			dialog.setContentView(R.layout.dialog_question_forgot_password);
			
			final EditText edtEmail = (EditText) dialog.findViewById(R.id.edt_mail);
			
			// The original background is saved so the watcher below can restore it after showing
			// the error drawable.
			final Drawable oldBackground = edtEmail.getBackground();
			
			edtEmail.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {

					// The email is checked again after every edit. Invalid text gets the error
					// background, and valid text gets the saved background back.
					if(!Library.emailRegex(edtEmail.getText().toString())) {
						edtEmail.setBackgroundResource(R.drawable.edt_error_default);
					} else {
						edtEmail.setBackgroundDrawable(oldBackground);
					}
					
				}
			});
			
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.btn_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							String strMail = edtEmail.getText().toString();

							// An invalid address turns the text red and leaves the dialog open. A
							// valid one starts the request and closes the dialog at once, without
							// waiting for the reply.
							if (!Library.emailRegex(strMail)) {
								edtEmail.setTextColor(getResources().getColor(R.color.red));
								return;
							} else {
								actionForgot(strMail);
								dialog.dismiss();
							}
						}
					});

			dialog.show();

		}

	}

	/**
	 * Sends a password-reset request for the given email on a worker thread. The email is
	 * URL-encoded here, while actionLogin expects its arguments to be encoded already.
	 * Result.parseJson's boolean decides which toast is shown.
	 */
	private void actionForgot(final String email) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Like the other requests, the query carries the current time in milliseconds and
				// Constants.DEV_ID along with fixed flag parameters.
				final String respond = Connect
						.RequestHTTPGet(
								context,
								"http://funsite.example/user/forgot-password?mail="
										+ URLEncoder.encode(email)
										+ "&_cl_rest=1"
										+ "&_cl_submit=1"
										+ "&_cl_ajax=1"
										+ "&_app_id=YOUR_APP_ID"
										+ "&_cl_platform=1"
										+ "&_cl_ts="
										+ System.currentTimeMillis()
										+ "&_cl_devID=" + Constants.DEV_ID, "",
								true);

				// The error dialog is posted through the stored context, while the success path
				// checks getActivity(). If the fragment has no activity by then, a non-empty
				// response is dropped without any message.
				if (respond.equals("")) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Library.showDialogNetworkErr(context);
						}
					});
				} else if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							boolean check = Result.parseJson(context, respond);
							if(check){
								Toast.makeText(context, getText(R.string.please_check_your_email_again),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, getText(R.string.your_email_is_invalid),
										Toast.LENGTH_LONG).show();
							}

						}
					});

				}
			}

		}).start();
	}

	/**
	 * Logs in with a username and password that are already URL-encoded. Success is decided by
	 * whether MyInfos.parseJson returns an object.
	 */
	private void actionLogin(final String username, final String pass) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Unlike the other requests, the login query also sends remember=1.
				String params = "?lname=" + username + "&pass=" + pass
						+ "&_cl_rest=1" + "&_cl_submit=1" + "&_cl_ajax=1"
						+ "&_app_id=YOUR_APP_ID" + "&_cl_platform=1"
						+ "&remember=1" + "&_cl_ts="
						+ System.currentTimeMillis() + "&_cl_devID="
						+ Constants.DEV_ID;

				final String respond = Connect.RequestHTTPGet(context,
						"https://funsite.example/user/login" + params, "", true);

				if (respond.equals("")) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Library.showDialogNetworkErr(context);
						}
					});
				} else {

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								// A null result counts as a failed login. Otherwise the raw
								// response is saved and the menu is refreshed, which needs the
								// host to be an ActivityMain.
								MyInfos myInfos = MyInfos.parseJson(context,
										respond);
								if (myInfos == null) {
									Toast.makeText(context,getText(R.string.login_faild),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context,
											getText(R.string.login_success),
											Toast.LENGTH_LONG).show();
									MyInfos.pushMyInfos(context, respond);
									((ActivityMain)getActivity()).updateMenu();
								}

							}
						});
					}
				}
			}

		}).start();
	}

	/**
	 * Sends the active Facebook session's access token to the server to get an app login. It is
	 * called from onSessionStateChange when the session opens, and it reads the session on the
	 * worker thread.
	 */
	private void requestPostData() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String params = "?login=facebook" + "&access_token="
						+ Session.getActiveSession().getAccessToken()
						+ "&_cl_rest=1" + "&_cl_submit=1" + "&_cl_ajax=1"
						+ "&_app_id=YOUR_APP_ID" + "&_cl_platform=1"
						+ "&_cl_ts=" + System.currentTimeMillis()
						+ "&_cl_devID=" + Constants.DEV_ID;

				final String respond = Connect.RequestHTTPGet(context,
						"https://funsite.example/user/oauth-mobile-token-success"
								+ params, "", true);
				if (respond.equals("")) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Library.showDialogNetworkErr(context);
						}
					});
				} else {

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								MyInfos myInfos = MyInfos.parseJson(context,
										respond);

								// Unlike the typed login, the result appears in the login_message
								// text view of this fragment's layout rather than in a toast.
								View loginLayout = getView();

								// Assigning Widgets
								TextView MessageLogin = (TextView) loginLayout
										.findViewById(R.id.login_message);

								if (myInfos == null) {
									MessageLogin
											.setText(getString(R.string.login_faild));
								} else {
									MessageLogin
											.setText(getString(R.string.login_success));
									MyInfos.pushMyInfos(context, respond);
									((ActivityMain)getActivity()).updateMenu();
								}

							}
						});
					}
				}
			}

		}).start();
	}

	/**
	 * Posts a text change to the UI thread, so it can be called from a worker thread while the
	 * fragment has an activity.
	 */
	private void setText(final TextView text, final String value) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				text.setText(value);
			}
		});
	}

	/**
	 * Shows the registration dialog. It uses the same email watcher as the reset dialog, then
	 * sends name, password and email on a worker thread.
	 */
	private void signUp() {

		final Dialog dialog = new Dialog(context, R.style.DialogSlideAnimFade);
		dialog.setContentView(R.layout.dialog_signup);
		final EditText edt_email = (EditText) dialog
				.findViewById(R.id.edt_email);
		final EditText edt_name = (EditText) dialog
				.findViewById(R.id.edt_name);
		final EditText edt_pass = (EditText) dialog
				.findViewById(R.id.edt_password);
		
		final Drawable oldBackground = edt_email.getBackground();
		
		edt_email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {

				if(!Library.emailRegex(edt_email.getText().toString())) {
					edt_email.setBackgroundResource(R.drawable.edt_error_default);
				} else {
					edt_email.setBackgroundDrawable(oldBackground);
				}
				
			}
		});

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						final String passcheck = edt_pass.getText().toString();

						// Only the password is checked on the UI thread. An empty password shows a
						// toast and leaves the dialog open.
						if (passcheck.length() <= 0) {
							Toast.makeText(
									context,
									getString(R.string.check_password),
									Toast.LENGTH_LONG).show();

						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {

									// All three values are encoded and must be non-empty. If any
									// is empty, the thread ends without sending a request and
									// without any message.
									String mail = URLEncoder.encode(edt_email
											.getText().toString());
									String name = URLEncoder.encode(edt_name
											.getText().toString());
									String pass = URLEncoder.encode(passcheck);
									if (!mail.equals("") && !name.equals("")
											&& !pass.equals("")) {

										String url = "https://funsite.example/user/register"
												+ "?name="
												+ name
												+ "&pass="
												+ pass
												+ "&mail="
												+ mail
												+ "&_cl_rest=1"
												+ "&_cl_submit=1"
												+ "&_cl_ajax=1"
												+ "&_app_id=YOUR_APP_ID"
												+ "&_cl_platform=1"
												+ "&_cl_ts="
												+ System.currentTimeMillis()
												+ "&_cl_devID="
												+ Constants.DEV_ID;

										// This call passes false as the last argument, where the
										// login, reset and Facebook requests pass true.
										final String respond = Connect
												.RequestHTTPGet(context, url,
														"", false);

										if (respond.equals("")) {
											((Activity) context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Library.showDialogNetworkErr(context);
														}
													});
										} else if (getActivity() != null) {

											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													boolean result = Result
															.parseJson(
																	context,
																	respond);
													if (!result) {
														Toast.makeText(
																context,
																getText(R.string.sign_up_faild),
																Toast.LENGTH_LONG)
																.show();
													} else {
														Toast.makeText(
																context,
																getText(R.string.sign_up_success),
																Toast.LENGTH_LONG)
																.show();
													}
												}
											});

										}
									}
								}
							}).start();
							// The dialog closes right after the thread starts, so the outcome
							// arrives only as a toast.
							dialog.dismiss();
						}
					}
				});

		dialog.show();

	}

	/**
	 * An opened session starts the token exchange, and a closed session logs out locally and
	 * refreshes the menu. Other states, such as one still opening, are ignored.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			requestPostData();

		} else if (state.isClosed()) {
			MyInfos.logout(context);
			((ActivityMain)getActivity()).updateMenu();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Trigger the session state change if the session is already
		// open or closed.
		Session session = Session.getActiveSession();
		// Because this runs on every resume, an open session sends the token exchange again each
		// time the fragment resumes.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}

		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login flow returns here. Passing the result to uiHelper lets the session
		// finish opening and then fire the callback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
}
