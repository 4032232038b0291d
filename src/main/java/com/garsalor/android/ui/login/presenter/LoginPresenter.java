/*
 * Runs account login, signup, password reset and availability checks off the UI thread and reports
 * each outcome to the UpdateLoginUI given at construction. Login and signup flows use one-shot
 * AsyncTasks: the progress bar is shown first, a chain of UserService calls runs in the background
 * and stops at the first response whose code is not CODE_OK, and the result is reported as a
 * LoginStatus plus the server message once work ends. A successful chain saves the signed-in user
 * with a fresh session id and starts a sync action. Reset and check requests instead run on a
 * shared three-thread pool and post their results back through a Handler.
 */
package com.garsalor.android.ui.login.presenter;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.ui.login.UpdateLoginUI;
import com.garsalor.android.ui.login.model.LoginStatus;
import com.garsalor.android.ui.login.model.LoginUser;
import com.garsalor.rest.model.AccessToken;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.User;
import com.garsalor.rest.service.UserService;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginPresenter implements LoginInterface {

	/**
	 * The view that receives every status, progress and reset call; set once by either
	 * constructor.
	 */
	UpdateLoginUI updateLoginUI;
	/**
	 * True only after the three-argument constructor; LoginBy then adds url and title as a
	 * bookmark after a successful login.
	 */
	private boolean needSaveUrl = false;
	private String url;
	private String title;


	/**
	 * Shared by all instances; supplies the random part of each session id.
	 */
	private static final SecureRandom SESSION_RANDOM = new SecureRandom();

	/**
	 * Static, so every presenter shares these three worker threads for reset and availability
	 * requests; a fourth concurrent request waits in the queue.
	 */
	private static final ExecutorService service = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the looper of the thread that builds the presenter, so build it on the UI thread
	 * for posted results to reach the view there.
	 */
	private Handler handler = new Handler();
	/**
	 * Overwritten by each third-party call; the background tasks read the method parameters, not
	 * these fields.
	 */
	private String plantform;
	private String idToken;
	private String email;

	public LoginPresenter(UpdateLoginUI login) {
		updateLoginUI = login;
	}

	private static String newSessionId(String email) {
		return email + System.currentTimeMillis() + new BigInteger(130, SESSION_RANDOM).toString(32);
	}
	
	/**
	 * Use this form when a page should be bookmarked after a password login succeeds.
	 */
	public LoginPresenter(UpdateLoginUI login, String url, String title) {
		updateLoginUI = login;
		this.url = url;
		this.title = title;
		this.needSaveUrl = true;
	}
	
	@Override
	public void clear() {
		// Delegates entirely to the view.
		updateLoginUI.clearTextAndDefaultUI();
	}

	
	@Override
	public void LoginBy(String userName, String password) {
		// Validates locally first; any status other than InputOk is shown with an empty message
		// and no request is sent.
		LoginUser user = new LoginUser(userName, password);
		LoginStatus result = user.checkInputField();
		if (result != LoginStatus.InputOk) {
			updateLoginUI.loginStatus(result, "");
		} else {
			AsyncTask<Object, Void, LoginUser> loginUserAsyncTask = new AsyncTask<Object, Void, LoginUser>() {

				// Written in doInBackground and read in onPostExecute; they carry the outcome
				// because doInBackground always returns null.
				boolean isOk = true;
				String msg = null;
				
				@Override
				protected LoginUser doInBackground(
						Object... params) {

					// Two calls in order: login for a token, then load_user_info on the same
					// device; the first response whose code is not CODE_OK supplies msg.
					Device device = FileUtil.getLoginDevice();
					AccessToken accessToken = UserService.login(device, userName, password);
					if (!accessToken.code.equals("CODE_OK")) {
						isOk = false;
						msg = accessToken.msg;
					} else {
						//login success
						device.access_token = accessToken.access_token;
						device.user_id = accessToken.user_id;
						User user = UserService.load_user_info(device);
						
						if (user.code.equals("CODE_OK")) {
							// The session id is built from the email the server returns, not from
							// the typed user name.
							String sessionId = newSessionId(user.email);
							LoginUser loginUser = new LoginUser(user.name, user.email, user.user_id, device.access_token, sessionId);
							// The user is saved in the background step, before onPostExecute
							// reports success.
							loginUser.trySaveLogUser();
						} else {
							isOk = false;
							msg = user.msg;
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(LoginUser result) {
					// onPostExecute runs on the UI thread, so the progress bar is hidden whatever
					// the outcome.
					updateLoginUI.onSetProgressBarVisibility(View.INVISIBLE);
					if (!isOk) {
						updateLoginUI.loginStatus(LoginStatus.LoginFailed, msg);
					} else {
						updateLoginUI.loginStatus(LoginStatus.LoginSuccess, "");
						
						// Only password login honours the bookmark request; the third-party and
						// signup flows skip it.
						if (LoginPresenter.this.needSaveUrl) {
							Garsalor.getInstance().getDataManager().itemDataSource.addItem(url, title, "bookmark", "");
						}
						
						// Sync starts only after the user was saved in the background step.
						Garsalor.getInstance().getDataManager().syncDataSource.newSyncAction();
					}
				}

				@Override
				protected void onPreExecute() {
					// Shown on the UI thread before the background step starts.
					updateLoginUI.onSetProgressBarVisibility(View.VISIBLE);
				}

			};
			// Each call builds a new task, since an AsyncTask instance can run only once.
			loginUserAsyncTask.execute();
		}
	}

	@Override
	public void SignupByThirdParty(String plantform, String idToken, String username, String email) {
		this.plantform = plantform;
		this.idToken = idToken;
		this.email = email;
		AsyncTask<Object, Void, LoginUser> loginUserAsyncTask = new AsyncTask<Object, Void, LoginUser>() {

			boolean isOk = true;
			String msg = null;
			
			@Override
			protected LoginUser doInBackground(
					Object... params) {

				Device device = FileUtil.getLoginDevice();
				// Three steps: register with the third-party token, log in with the same token,
				// then load the profile; a failure at any step ends the chain with that step's
				// msg.
				com.garsalor.rest.model.Result result = UserService.signup_3rdparty(device, plantform, idToken, username, email);
				if (result.code.equals("CODE_OK")) {
					AccessToken accessToken = UserService.loginByThirdParty(device, plantform, idToken);
					if (!accessToken.code.equals("CODE_OK")) {
						isOk = false;
						msg = accessToken.msg;
					} else {
						//login success
						device.access_token = accessToken.access_token;
						device.user_id = accessToken.user_id;
						User user = UserService.load_user_info(device);
						
						if (user.code.equals("CODE_OK")) {
							String sessionId = newSessionId(user.email);
							LoginUser loginUser = new LoginUser(user.name, user.email, user.user_id, device.access_token, sessionId);
							loginUser.trySaveLogUser();
						} else {
							isOk = false;
							msg = user.msg;
						}
					}
				} else {
					isOk = false;
					msg = result.msg;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(LoginUser result) {
				updateLoginUI.onSetProgressBarVisibility(View.INVISIBLE);
				if (!isOk) {
					updateLoginUI.loginStatus(LoginStatus.LoginFailed, msg);
				} else {
					updateLoginUI.loginStatus(LoginStatus.LoginSuccess, "");
					
					Garsalor.getInstance().getDataManager().syncDataSource.newSyncAction();
				}
			}

			@Override
			protected void onPreExecute() {
				updateLoginUI.onSetProgressBarVisibility(View.VISIBLE);
			}

		};
		loginUserAsyncTask.execute();
		
	}
	
	@Override
	public void LoginByThirdParty(String plantform, String idToken, String email) {
		this.plantform = plantform;
		this.idToken = idToken;
		this.email = email;
		AsyncTask<Object, Void, LoginUser> loginUserAsyncTask = new AsyncTask<Object, Void, LoginUser>() {

			boolean isOk = true;
			String msg = null;
			
			@Override
			protected LoginUser doInBackground(
					Object... params) {

				Device device = FileUtil.getLoginDevice();
				// Same token and profile chain as LoginBy, but authenticated by plantform and
				// idToken; the email argument is only stored in a field.
				AccessToken accessToken = UserService.loginByThirdParty(device, plantform, idToken);
				if (!accessToken.code.equals("CODE_OK")) {
					isOk = false;
					msg = accessToken.msg;
				} else {
					//login success
					device.access_token = accessToken.access_token;
					device.user_id = accessToken.user_id;
					User user = UserService.load_user_info(device);
					
					if (user.code.equals("CODE_OK")) {
						String sessionId = newSessionId(user.email);
						LoginUser loginUser = new LoginUser(user.name, user.email, user.user_id, device.access_token, sessionId);
						loginUser.trySaveLogUser();
					} else {
						isOk = false;
						msg = user.msg;
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(LoginUser result) {
				updateLoginUI.onSetProgressBarVisibility(View.INVISIBLE);
				if (!isOk) {
					updateLoginUI.loginStatus(LoginStatus.LoginFailed, msg);
				} else {
					updateLoginUI.loginStatus(LoginStatus.LoginSuccess, "");
					
					Garsalor.getInstance().getDataManager().syncDataSource.newSyncAction();
				}
			}

			@Override
			protected void onPreExecute() {
				updateLoginUI.onSetProgressBarVisibility(View.VISIBLE);
			}

		};
		loginUserAsyncTask.execute();
		
	}
	
	@Override
	public void LogUpBy(String userName, final String email, final String password) {
		// The three-argument LoginUser form is validated before any request, so invalid input
		// never reaches the server.
		LoginUser user = new LoginUser(userName, email, password);
		LoginStatus result = user.checkInputField();
		if (result != LoginStatus.InputOk) {
			updateLoginUI.loginStatus(result, "");
		} else {
			AsyncTask<Object, Void, LoginUser> loginUserAsyncTask = new AsyncTask<Object, Void, LoginUser>() {

				boolean isOk = true;
				String msg = null;
				
				@Override
				protected LoginUser doInBackground(
						Object... params) {

					Device device = FileUtil.getLoginDevice();
					// Signs up, then logs in with the same user name and password, then loads the
					// profile.
					com.garsalor.rest.model.Result result = UserService.signup(device,userName, email, password, "");
					if (result.code.equals("CODE_OK")) {
						// Logs in by userName even though signup also received email.
						AccessToken accessToken = UserService.login(device, userName, password);
						if (!accessToken.code.equals("CODE_OK")) {
							isOk = false;
							msg = accessToken.msg;
						} else {
							//login success
							device.access_token = accessToken.access_token;
							device.user_id = accessToken.user_id;
							User user = UserService.load_user_info(device);
							
							if (user.code.equals("CODE_OK")) {
								String sessionId = newSessionId(user.email);
								LoginUser loginUser = new LoginUser(user.name, user.email, user.user_id, device.access_token, sessionId);
								loginUser.trySaveLogUser();
							} else {
								isOk = false;
								msg = user.msg;
							}
						}
					} else {
						isOk = false;
						msg = result.msg;
					}

					return null;
				}
				
				@Override
				protected void onPostExecute(LoginUser result) {
					updateLoginUI.onSetProgressBarVisibility(View.INVISIBLE);
					if (!isOk) {
						updateLoginUI.loginStatus(LoginStatus.LoginFailed, msg);
					} else {
						updateLoginUI.loginStatus(LoginStatus.LoginSuccess, "");
						
						Garsalor.getInstance().getDataManager().syncDataSource.newSyncAction();
					}
				}

				@Override
				protected void onPreExecute() {
					updateLoginUI.onSetProgressBarVisibility(View.VISIBLE);
				}

			};
			loginUserAsyncTask.execute();
		}
	}

	@Override
	public void udateLoginStatusUI(int errorNumber) {
	}

	@Override
	public void findPwdBy(String email) {
		// The device is read on the calling thread before the task is queued.
		final Device device = FileUtil.getLoginDevice();
		// Progress is shown at once; both result branches hide it again.
		updateLoginUI.onSetProgressBarVisibility(View.VISIBLE);

		service.submit(new Runnable() {
			@Override
			public void run() {
				final com.garsalor.rest.model.Result result = UserService
						.forgot_password(device, email);
				// Results are posted through handler so the view is touched only on the handler's
				// thread.
				if (!result.code.equals("CODE_OK")) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							String loginMsg = result.msg;
							
							updateLoginUI.onSetProgressBarVisibility(View.INVISIBLE);
							// SendFailed carries the server message, as SendSuccess below does.
							updateLoginUI.loginStatus(LoginStatus.SendFailed, loginMsg);
						}
					});
				} else if (result.code.equals("CODE_OK")) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							String loginMsg = result.msg;
							
							updateLoginUI.onSetProgressBarVisibility(View.INVISIBLE);
							updateLoginUI.loginStatus(LoginStatus.SendSuccess, loginMsg);
						}
					});
				}
			}
		});
	}

	@Override
	public void checkEmailByserver(String email) {
		final Device device = FileUtil.getLoginDevice();
		service.submit(new Runnable() {
			@Override
			public void run() {
				// Only a non-CODE_OK response reaches the view, as Emailistoken; a CODE_OK
				// response produces no callback.
				final com.garsalor.rest.model.Result result = UserService.checkEmail(device, email);
				if (!result.code.equals("CODE_OK")) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							String loginMsg = result.msg;
							
							updateLoginUI.loginStatus(LoginStatus.Emailistoken, loginMsg);
						}
					});
				}
			}
		});
	}

	@Override
	public void checkUserByserver(String username) {
		final Device device = FileUtil.getLoginDevice();
		service.submit(new Runnable() {
			@Override
			public void run() {
				// Same pattern as the email check: Useristoken is reported only for a non-CODE_OK
				// response, and success stays silent.
				final com.garsalor.rest.model.Result result = UserService
						.check_username(device, username);
				if (!result.code.equals("CODE_OK")) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							final String loginMsg = result.msg;
							
							updateLoginUI.loginStatus(LoginStatus.Useristoken, loginMsg);
						}
					});
				}
			}
		});
	}
}
