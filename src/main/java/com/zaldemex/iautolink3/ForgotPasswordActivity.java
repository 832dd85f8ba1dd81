/*
 * Lets a user ask for a password-reset mail by entering a username or email address plus an image
 * captcha. onCreate picks a layout by screen width, wires the captcha image (tap to reload) and
 * the send button, then fetches the first captcha. getCode and sendFindPasswordRequest each do
 * their HTTP work on a new thread and report back only through mHandler messages, so view changes
 * and dialogs happen on the main thread. The captcha token and base64 image are shared state:
 * getCode fills them, the reset request sends the token, and cleanCaptcha empties them before each
 * refetch. A success code returns a result to the caller and closes the screen; other replies show
 * a warning and load a new captcha.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.ImageProcess;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.SecureHelperUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity
{
	private static final String TAG="ForgotPasswordActivity";
	/**
	 * Server result codes matched against the reply's code field; any other code is shown as a bad
	 * username or email.
	 */
	public static final String ARG_ERR_CODE="99002";//参数错误
	public static final String SUCCESS_ERR_CODE="99000";//处理成功请继续查收邮件重置密码
	public static final String CAPTCHA_ERR_CODE="99007";//认证码错误
	public static final String WEB_API_FIND_PASSWORD="/aswapi/sendMailOfFindPassByNameOrMail";//找回密码的api
	public static final String WEB_API_GET_CAPTCHA="/auth/captcha/get";//获取验证码
	/**
	 * Message what values posted from the worker threads to MyHandler; each selects one case in
	 * handleMessage, so they must stay distinct.
	 */
	private static final int STOP_LOADING_DIALOG=0;
	private static final int REFRESH_CAPTCHA=1;
	private static final int SHOW_CAPTCHA_ERR=2;
	private static final int GET_CAPTCHA=3;
	private static final int SHOW_NETWORK_ERR=4;
	private static final int SHOW_USERNAME_OR_EMAIL_ERR=5;
	private static final int SHOW_USERNAME_OR_EMAIL_EMPTY_ERR=6;
	private static final int SHOW_CAPTCHA_EMPTY_ERR=7;
	private static final int SHOW_ARG_ERR=8;
	private EditText userNameEmailText;
	private EditText captchaText;
	private ImageView captcha;
	private Button sendBtn;
	/**
	 * The captcha image and the token the server issued with it; written together by getCode's
	 * worker, emptied by cleanCaptcha, and the token is sent back with the reset request.
	 */
	private String captchaBase64="";
	private String token="";
	/**
	 * Both layout ids must be settled before use: the dialog layout comes from DialogStyle and the
	 * screen layout from initLayout.
	 */
	private int warnDialogR=R.layout.warn_dialog;
	private int findPassL=R.layout.activity_forgot_password_default;
	private InputMethodManager manager=null;
	private LoadingDialog loadingDialog;
	private Handler mHandler;
	
	private void refreshCaptcha()
	{
		// Runs only from the REFRESH_CAPTCHA message, so the view is touched on the main thread
		// after getCode has stored a new image.
		captcha.setImageBitmap(ImageProcess.stringToBitmap(captchaBase64));
	}

	private void initLayout() {
		warnDialogR=DialogStyle.getAlertView(this);
		
		DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);  
	  
	    // Compares width in dp, not pixels: 800 px at density 1.5 is about 533 dp and takes the
	    // 480x800 layout, while 720 px at density 2.0 is 360 dp and keeps the default.
	    if(dm.widthPixels/dm.density >= 480.0f)
	    	findPassL = R.layout.activity_forgot_password_density_480x800;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		//手动点击空白处软键盘收起
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Both checks are needed because with no focused view, or one not attached to a
			// window, there is no token to hide the keyboard from.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//记录所有的activity
		AppLauncherApp app=(AppLauncherApp)ForgotPasswordActivity.this.getApplicationContext();
	    app.add(ForgotPasswordActivity.this);
	   
	   // MyHandler keeps only a weak reference, so messages arriving after the activity is gone
	   // are ignored.
	   mHandler = new MyHandler(this);//防止内存泄漏
	   //用于收起键盘
	   manager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	   // Must run before setContentView, since it decides which layout id findPassL holds.
	   initLayout();
	   setContentView(findPassL);
	   userNameEmailText=(EditText)findViewById(R.id.UserNameMailEditText);
	   captchaText=(EditText)findViewById(R.id.et_verifycode);
	   captcha=(ImageView)findViewById(R.id.code);
	   captcha.setOnClickListener(new View.OnClickListener()
	   {
			@Override
			public void onClick(View v)
			{
				//先清除验证码的所有信息，然后取新的验证码
				cleanCaptcha();
				getCode();
			}
	   });
	   sendBtn=(Button)findViewById(R.id.send);
	   sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The mask is shown before the worker starts; every path through the worker ends
				// by posting STOP_LOADING_DIALOG to close it.
				showLoadingMask();
				sendFindPasswordRequest();
			}
		});
	   //请求获取验证码
	   getCode();
	}
	
	/**
	 * Clears token and image together so an old token is never sent with a new image, and drops
	 * the user's old answer.
	 */
	private void cleanCaptcha()
	{
	   captchaBase64="";
	   token="";
	   captcha.setImageBitmap(null);
	   captchaText.setText("");
	}
	
	
	/**
	 * 找回密码，发送用户名或邮箱地址
	 */
    private void sendFindPasswordRequest()
    {
    	Runnable sendRequestRunnable = new Runnable() 
    	{
			@Override
			public void run()
			{
				try 
				{
					// Empty fields are caught before any network call: each posts its own error
					// and closes the mask, then returns early so the final STOP message is not
					// sent twice.
					String captcha=captchaText.getText().toString();
				    //用户名或邮箱
				    String userNameEmail=userNameEmailText.getText().toString();
					if(userNameEmail.equals(""))
					{
						mHandler.obtainMessage(SHOW_USERNAME_OR_EMAIL_EMPTY_ERR).sendToTarget();
						mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
						return;
					}
					if(captcha.equals(""))
					{
						mHandler.obtainMessage(SHOW_CAPTCHA_EMPTY_ERR).sendToTarget();
						mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
						return;
					}
					
					HttpCommunication communication = new HttpCommunication();
    		 		communication.setRequestUrl(WEB_API_FIND_PASSWORD);
    		 		// The token must be the one from the latest getCode so the server can check
    		 		// the typed captcha against the image shown.
    		 		communication.addParameter("userNameOrMail", SecureHelperUtil.encodeInjectStr(userNameEmail));
    		 		communication.addParameter("token", token);
    		 		communication.addParameter("captcha", captcha);
    		 		communication.addParameter("languageCode", "02002");
    		 		JSONObject json = communication.doHttpPostResponseJSON();
    		 		// A null reply is treated the same as a network failure.
    		 		if(json!=null)
    		 		{
    		 			String code=JsonUtil.getString(json,"code");
    		 			// On success the caller receives LoginActivity.SEND_FIND_PW_RES; each
    		 			// failure branch below shows its message and then posts GET_CAPTCHA so the
    		 			// user gets a fresh image and an empty answer field.
    		 			if(SUCCESS_ERR_CODE.equals(code))
    		 			{
    		 				//处理成功，返回结果并关闭界面
    		 				Intent intent=new Intent();
    		 				setResult(LoginActivity.SEND_FIND_PW_RES,intent);
    		 				finish();
    		 			}
    		 			else if(CAPTCHA_ERR_CODE.equals(code))
    		 			{
    		 				mHandler.obtainMessage(SHOW_CAPTCHA_ERR).sendToTarget();
    		 				mHandler.obtainMessage(GET_CAPTCHA).sendToTarget();
    		 			}
    		 			else if(ARG_ERR_CODE.equals(code))
    		 			{
    		 				mHandler.obtainMessage(SHOW_ARG_ERR).sendToTarget();
    		 				mHandler.obtainMessage(GET_CAPTCHA).sendToTarget();
    		 			}
    		 			else
    		 			{
    		 				mHandler.obtainMessage(SHOW_USERNAME_OR_EMAIL_ERR).sendToTarget();
    		 				mHandler.obtainMessage(GET_CAPTCHA).sendToTarget();
    		 			}
    		 		}
    		 		else
    		 		{
    		 			mHandler.obtainMessage(SHOW_NETWORK_ERR).sendToTarget();
    		 			mHandler.obtainMessage(GET_CAPTCHA).sendToTarget();
    		 		}
				}
				catch (Exception e) 
				{
					// An exception shows the network error only; no new captcha is requested on
					// this path.
					mHandler.obtainMessage(SHOW_NETWORK_ERR).sendToTarget();
					Logger.getLogger().e(TAG,"sendRequest",e);
				}
				// Reached after every non-early path, including success, so the mask is always
				// closed.
				mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
			}
    	};
    	  
        Thread sendRequestThread = new Thread(sendRequestRunnable); 
        sendRequestThread.start();
    }
    
    /**
	 * 显示错误对话框
	 */
	private void showWarnDialog(String msg)
	{
        // The custom layout is set only after show(), because the dialog installs its own content
        // when first shown; the layout must contain the text and btn_ok ids.
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
		//设置对话框布局
        window.setContentView(warnDialogR);
        TextView tv=(TextView)window.findViewById(R.id.text);
        tv.setText(msg);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dlg.dismiss();
			}
		});
	}

    /***
	 * 显示加载对话框
	 */
	private void showLoadingMask()
	{
		// A new dialog is made on each send; STOP_LOADING_DIALOG dismisses whichever one this
		// field holds.
		loadingDialog=new LoadingDialog(this,getString(R.string.loading));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
  
    protected void onDestroy()
    {
		// Removes the entry that onCreate added to the app's activity list.
		super.onDestroy();
        AppLauncherApp app=(AppLauncherApp)ForgotPasswordActivity.this.getApplicationContext();
        app.remove(ForgotPasswordActivity.this);
   }
   
	/**
	 * 获取图形验证码
	 */
    private void getCode()
	{
    	// Posts the client credentials to the captcha API; only a reply that has a token updates
    	// the shared pair and triggers a redraw, and failures are only logged, so the image stays
    	// blank after cleanCaptcha.
    	Runnable getCodeRunnable = new Runnable() 
    	{
			@Override
			public void run()
			{
				try 
				{
					//向服务器请求验证码
					HttpCommunication communication = new HttpCommunication();
					communication.setRequestUrl(WEB_API_GET_CAPTCHA);
					communication.addParameter("client_id","YOUR_CLIENT_ID");
					communication.addParameter("client_secret","YOUR_CLIENT_SECRET");
					JSONObject json=communication.doHttpPostResponseJSON();
					if(json!=null)
					{
						if (json.has("token"))
		                {
							// Set as one pair, so two fetches at once leave a token and its own image.
							synchronized (ForgotPasswordActivity.this)
							{
								token=json.getString("token");
								captchaBase64=JsonUtil.getString(json,"captchaImage");
							}
	                    	mHandler.obtainMessage(REFRESH_CAPTCHA).sendToTarget();
		                }
					}
				}
				catch (Exception e) 
				{
					Logger.getLogger().e(TAG,"get captcha failed",e);
				}
			}
    	};
    	  
        Thread getCodeThread = new Thread(getCodeRunnable); 
        getCodeThread.start();
	}
    
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there even though messages
	 * come from worker threads.
	 */
	static class MyHandler extends Handler
	{
		private WeakReference<ForgotPasswordActivity> mOuter;
		public MyHandler(ForgotPasswordActivity outer)
		{
			mOuter=new WeakReference<ForgotPasswordActivity>(outer);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			ForgotPasswordActivity outer=mOuter.get();
			if(outer!=null)
			{
				switch(msg.what)
				{
				case STOP_LOADING_DIALOG:
					// The isShowing check keeps dismiss from running on a dialog already closed.
					if(outer.loadingDialog.isShowing())
					{
						outer.loadingDialog.dismiss();
					}
					break;
				case REFRESH_CAPTCHA:
					outer.refreshCaptcha();
					break;
				case SHOW_CAPTCHA_ERR:
					outer.showWarnDialog(outer.getString(R.string.captchaErrMsg));
					break;
				case SHOW_CAPTCHA_EMPTY_ERR:
					outer.showWarnDialog(outer.getString(R.string.captchaEmptyErrMsg));
					break;
				// Same clear-then-fetch order as tapping the captcha image.
				case GET_CAPTCHA:
					//重置验证码内容
					outer.cleanCaptcha();
					outer.getCode();
					break;
				case SHOW_USERNAME_OR_EMAIL_EMPTY_ERR:
					outer.showWarnDialog(outer.getString(R.string.usernameEmailEmptyErrorMsg));
					break;
				case SHOW_USERNAME_OR_EMAIL_ERR:
					outer.showWarnDialog(outer.getString(R.string.usernameEmailErrorMsg));
					break;
				case SHOW_NETWORK_ERR:
					outer.showWarnDialog(outer.getString(R.string.networkErrorMsg));
					break;
				case SHOW_ARG_ERR:
					outer.showWarnDialog(outer.getString(R.string.sign_in_arg_error));
					break;
				default:
					// Unknown what values fall through to the base Handler.
					super.handleMessage(msg);
					break;
				}
			}
		}
	}
}
