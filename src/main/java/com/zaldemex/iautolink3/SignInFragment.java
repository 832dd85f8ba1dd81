/*
 * Collects an email address, user name and password, validates them, and registers the account on
 * a background thread. While the request runs, a loading dialog is shown. Every outcome is posted
 * as a message code to MyHandler, which first dismisses the dialog and then shows a warning, or
 * switches to the send-mail screen. On success, the email, user name and password hash are stored
 * in the hosting SigninActivity before the switch, so SendMailFragment can read them. A specific
 * rejection code triggers follow-up queries to tell the user whether the email or the user name is
 * already taken.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.Md5;
import com.zaldemex.iautolinkpro.util.SecureHelperUtil;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignInFragment extends Fragment {

    public static final String TAG = "SignInFragment";
    public static final String WEB_API_SIGN_IN = "/aswapi/registerForPhoneVer2";
    public final static String WEB_API_CHECK_USERNAME = "/aswapi/isUserNameExist";
    public final static String WEB_API_CHECK_EMAIL = "/aswapi/isUserEmailExist";
    /**
     * Message codes posted by the sign-in thread and dispatched in MyHandler.handleMessage. Almost
     * every outcome is posted as STOP_LOADING_DIALOG followed by one of the other codes.
     */
    private final static int STOP_LOADING_DIALOG = 0;
    private final static int SHOW_SIGN_IN_FAILED = 1;
    private final static int SHOW_LOGIN_FAILED = 2;
    private final static int SHOW_USERNAME_NOT_MATCH = 3;
    private final static int SHOW_PASSWORD_NOT_MATCH = 4;
    private final static int SHOW_EMAIL_FORMAT_ERROR = 5;
    private final static int SHOW_USERNAME_EXIST_ERROR = 6;
    private final static int SHOW_EMAIL_EXIST_ERROR = 7;
    private final static int SHOW_TERMS_CHECK_ERROR = 8;
    private final static int GOTO_SEND_MAIL = 9;
    private final static int USERNAME_EMPTY = 10;
    private final static int EMAIL_EMPTY = 11;
    private final static int PASSWORD_EMPTY = 12;
    private final static int NOT_SAME = 13;
    private final static int NETWORK_ERROR = 14;

    /**
     * Compared against the resultType of the existence checks. A missing resultType reads as -1
     * and so never counts as existing.
     */
    private final static int RESULT_TYPE_SUCCESS = 1;

    /**
     * Starts as the default layout; setViewByDensity may replace it before the layout is inflated.
     */
    private int signinL = R.layout.fragment_signin_default;
    private Button signinButton;
    private EditText mailText;
    private EditText userNameText;
    private EditText passwordText;
    private TextView termsText;
    private CheckBox termsCheckBox;
    private Handler mHandler;
    private LoadingDialog loadingDialog;

    /**
     * The whole string must match, and * also accepts "", so emptiness and the 3–20 length range
     * are checked by the caller. For example "ab_1" passes and "a-b" fails.
     */
    private static boolean isValidName(String userName) {
        String regex = "[A-Za-z0-9_]*"; // 只能输入字母、数字、下划线
        return Pattern.matches(regex, userName);
    }

    private static boolean isValidPassword(String password) {
        // The range runs from the space character (0x20) through 0x7F. So "pass word" passes,
        // while any character beyond 0x7F fails the whole password.
        String regex = "[ -\u007F]*"; //只能输入半角字符
        return Pattern.matches(regex, password);
    }

    private static boolean isValidEmail(String email) {
        String match = "^[^\\s@]+@([^\\s@\\-.]+[-.])+[A-Za-z\\d]{2,5}$"; //有一个或多个不包括空白,@，短横线[-]和句点[.]的字符，接由句点[.]分隔的至少一组的不包括空白,@，短横线[-]和句点[.]的字符
        String checkmatch = ".*([`~!#$%^&*()+=|\\\\{}:;,<>\\n\\r\']|--)+.*"; //不能包含` ~ ! # $ % ^ & * ( ) + = | \\ { } : ; , < > ' 换行符 或 --
        return Pattern.matches(match, email) && !Pattern.matches(checkmatch, email);
    }

    /**
     * Assumes the host is SigninActivity; MyHandler calls this only after it has checked that
     * getActivity() is not null.
     */
    private void showWarnDialog(String msg) {
        ((SigninActivity)getActivity()).showWarnDialog(msg);
    }

    /**
     * This and the lifecycle overrides below only delegate to Fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * widthPixels / density is the screen width in dp, using float division. For example, 1080 px
     * at density 2.0 gives 540, which is at least 480 and selects the larger layout. 720 px at
     * density 2.0 gives 360 and keeps the default. This needs an attached activity, and it must
     * run before inflation.
     */
    private void setViewByDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if ((dm.widthPixels / dm.density) >= 480) {
            signinL = R.layout.fragment_signin_density_480x800;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before any click can post to it; onCreateView runs on the main thread, so
        // messages are handled there.
        mHandler = new MyHandler(this);
        setViewByDensity();
        View v = inflater.inflate(signinL, container, false);

        mailText = (EditText) v.findViewById(R.id.MailEditText);
        userNameText = (EditText) v.findViewById(R.id.UserNameEditText);
        passwordText = (EditText) v.findViewById(R.id.PasswordEditText);
        termsCheckBox = (CheckBox) v.findViewById(R.id.terms_check_box);

        termsText = (TextView) v.findViewById(R.id.tv_termsPolicy);

        termsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the terms text opens AboutIAutoActivity.
                Intent intent = new Intent(getActivity(), AboutIAutoActivity.class);
                startActivity(intent);
                
            }
        });

        signinButton = (Button) v.findViewById(R.id.sign_in_btn);

        signinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: terms box, email, user name, password, then user
                // name equal to password. The first failure posts its warning and ends the thread
                // without any network call.
                Thread doSignIn = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String userName = userNameText.getText().toString();
                            String password = passwordText.getText().toString();
                            String mail = mailText.getText().toString();

                            if (!termsCheckBox.isChecked()) {
                                mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                mHandler.obtainMessage(SHOW_TERMS_CHECK_ERROR).sendToTarget();
                                return;
                            }
                            if (mail.isEmpty()) {
                                mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                mHandler.obtainMessage(EMAIL_EMPTY).sendToTarget();
                                return;
                            } else if (!isValidEmail(mail) || mail.length() > 50) {
                                mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                mHandler.obtainMessage(SHOW_EMAIL_FORMAT_ERROR).sendToTarget();
                                return;
                            }
                            if (userName.isEmpty()) {
                                mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                mHandler.obtainMessage(USERNAME_EMPTY).sendToTarget();
                                return;
                            } else if (!isValidName(userName) || userName.length() > 20 || userName.length() < 3) {
                                mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                mHandler.obtainMessage(SHOW_USERNAME_NOT_MATCH).sendToTarget();
                                return;
                            }

                            if (password.isEmpty()) {
                                mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                mHandler.obtainMessage(PASSWORD_EMPTY).sendToTarget();
                                return;
                            } else if (!isValidPassword(password) || password.length() > 15 || password.length() < 6) {
                                mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                mHandler.obtainMessage(SHOW_PASSWORD_NOT_MATCH).sendToTarget();
                                return;
                            }
                            // A case-sensitive comparison, so "Abc123" as both the user name and
                            // the password is rejected, while "abc123" with "ABC123" is allowed.
                            if (userName.equals(password)) {
                                mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                mHandler.obtainMessage(NOT_SAME).sendToTarget();
                                return;
                            }

                            HttpCommunication communication = new HttpCommunication();
                            communication.setRequestUrl(WEB_API_SIGN_IN);
                            communication.addParameter("client_id", "CLIENT_ID_PLACEHOLDER");
                            communication.addParameter("client_secret", "CLIENT_SECRET_PLACEHOLDER");

                            communication.addParameter("userName", userName);
                            // The email is passed through SecureHelperUtil.encodeInjectStr, and
                            // the password is sent only as its Md5 hash. The user name goes as
                            // typed, already limited to letters, digits and underscore.
                            communication.addParameter("mailAddr", SecureHelperUtil.encodeInjectStr(mail));
                            communication.addParameter("password", Md5.md5(password));
                            communication.addParameter("languageCode", "02002");

                            JSONObject json = communication.doHttpPostResponseJSON();
                            if (json != null) {

                                String code = JsonUtil.getString(json, "code");
                                // "99000" is the only code treated as a successful registration.
                                if ("99000".equals(code)) {
                                    mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                    ((SigninActivity) getActivity()).emailAddr = mail;
                                    ((SigninActivity) getActivity()).password = Md5.md5(password);
                                    ((SigninActivity) getActivity()).userName = userName;
                                    // Posted after the three fields are set, because
                                    // SendMailFragment copies them in its onCreateView. The stored
                                    // password is the hash, not the typed text.
                                    mHandler.obtainMessage(GOTO_SEND_MAIL).sendToTarget();

                                } else if ("99002".equals(code)) {

                                    // On code "99002" the reason is narrowed down: the email
                                    // existence check runs first, and its "exists" answer wins
                                    // over the user name check.
                                    HttpCommunication checkEmail = new HttpCommunication();
                                    checkEmail.setRequestUrl(WEB_API_CHECK_EMAIL);
                                    checkEmail.addParameter("mailAddr", mail);
                                    checkEmail.addParameter("languageCode", "02002");
                                    json = checkEmail.doHttpPostResponseJSON();
                                    // The email counts as taken only if the reply is non-null, its
                                    // code is "99000", and its resultType equals
                                    // RESULT_TYPE_SUCCESS.
                                    if (json != null && "99000".equals(JsonUtil.getString(json, "code"))
                                            && RESULT_TYPE_SUCCESS == JsonUtil.getInt(json, "resultType", -1)) {
                                        mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                        mHandler.obtainMessage(SHOW_EMAIL_EXIST_ERROR).sendToTarget();
                                    } else {
                                        // 邮箱未确认已注册时，再检查用户名
                                        HttpCommunication checkUserName = new HttpCommunication();
                                        checkUserName.setRequestUrl(WEB_API_CHECK_USERNAME);
                                        checkUserName.addParameter("userName", userName);
                                        checkUserName.addParameter("languageCode", "02002");
                                        json = checkUserName.doHttpPostResponseJSON();
                                        if (json != null && "99000".equals(JsonUtil.getString(json, "code"))
                                                && RESULT_TYPE_SUCCESS == JsonUtil.getInt(json, "resultType", -1)) {
                                            mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                            mHandler.obtainMessage(SHOW_USERNAME_EXIST_ERROR).sendToTarget();
                                        } else {
                                            // Neither check confirmed an existing record, so the
                                            // generic sign-in failure is shown.
                                            mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                            mHandler.obtainMessage(SHOW_SIGN_IN_FAILED).sendToTarget();
                                        }
                                    }

                                } else {
                                    // Any other code from the register call shows the generic
                                    // failure.
                                    mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                    mHandler.obtainMessage(SHOW_SIGN_IN_FAILED).sendToTarget();
                                }
                            } else {
                                // A null reply from the register call is reported as a network
                                // error.
                                mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                                mHandler.obtainMessage(NETWORK_ERROR).sendToTarget();
                            }
                        } catch (Exception e) {
                            // An exception anywhere in the thread, including the follow-up checks,
                            // is reported as a network error and logged.
                            mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
                            mHandler.obtainMessage(NETWORK_ERROR).sendToTarget();
                            Logger.getLogger().e(TAG, "doSignIn faield", e);
                        }
                    }
                });

                // The dialog is created and shown on the main thread before the worker starts.
                // That way loadingDialog is already assigned when the first STOP_LOADING_DIALOG
                // arrives.
                loadingDialog = new LoadingDialog(getActivity(), getActivity().getString(R.string.loading));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();

                doSignIn.start();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * MyHandler is a static class with a reference to the Fragment.<br>
     * (Static handle to avoid memory leak)<br>
     * Using WeakReference makes the handle not forcing the Fragment hold in memory.<br>
     * Messages are ignored once the Fragment is released or detached from its Activity.
     */
    static class MyHandler extends Handler {
        /**
         * Holds the fragment weakly, so a late reply cannot keep a closed fragment in memory.
         */
        private final WeakReference<SignInFragment> mOuter;

        public MyHandler(SignInFragment myFragment) {
            mOuter = new WeakReference<SignInFragment>(myFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SignInFragment myFragment = mOuter.get();
            if (myFragment != null && myFragment.getActivity() != null) {
                switch (msg.what) {

                case STOP_LOADING_DIALOG:
                    // Dismisses only when the dialog is still showing, so a dialog that has
                    // already closed is left alone.
                    if (myFragment.loadingDialog.isShowing()) {
                        myFragment.loadingDialog.dismiss();
                    }
                    break;
                // The dialog is already gone when this runs, because STOP_LOADING_DIALOG was sent
                // first on the same queue.
                case GOTO_SEND_MAIL:
                    ((SigninActivity) myFragment.getActivity()).showSendMailFragment();
                    break;
                case SHOW_SIGN_IN_FAILED:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_failed));
                    break;
                case SHOW_LOGIN_FAILED:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.login_failed_warn));
                    break;
                case SHOW_USERNAME_NOT_MATCH:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_username_not_match));
                    break;
                case SHOW_PASSWORD_NOT_MATCH:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_password_not_match));
                    break;
                case SHOW_EMAIL_FORMAT_ERROR:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_email_format_error));
                    break;
                case SHOW_USERNAME_EXIST_ERROR:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_username_exist));
                    break;
                case SHOW_EMAIL_EXIST_ERROR:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_email_exist));
                    break;
                case SHOW_TERMS_CHECK_ERROR:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_terms_not_check));
                    break;
                case USERNAME_EMPTY:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_username_empty));
                    break;
                case EMAIL_EMPTY:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_email_empty));
                    break;
                case PASSWORD_EMPTY:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_password_empty));
                    break;
                case NOT_SAME:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.sign_in_same));
                    break;
                case NETWORK_ERROR:
                    myFragment.showWarnDialog(myFragment.getActivity().getString(R.string.networkErrorMsg));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

}
