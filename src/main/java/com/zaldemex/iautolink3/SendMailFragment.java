/*
 * Lets a newly registered user ask for the activation email again. A button click disables the
 * button and starts a 60-second countdown on mhandler. At the same time a worker thread logs in
 * with the stored credentials and then calls the resend endpoint with the returned access token.
 * The email, user name and password are copied from the hosting SigninActivity when the view is
 * created; SignInFragment leaves them there after a successful registration. The worker thread
 * reports only success or failure, by posting a message that mhandler turns into a toast.
 */
package com.zaldemex.iautolink3;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;

import org.json.JSONObject;

public class SendMailFragment extends Fragment {

    public final static String TAG = "SendMailFragment";

    /**
     * Relative endpoint paths for HttpCommunication.setRequestUrl; each click calls the token path
     * first and reaches the resend path only if the login succeeds.
     */
    public final static String WEB_API_LOGIN_IN = "/auth/oauth/v2.0/token";

    public final static String WEB_API_SEND_MAIL = "/aswapi/resendActivateMail";

    /**
     * Message codes the worker thread sends to mhandler; each one selects one toast.
     */
    private final static int SHOW_SEND_SUCC = 0;

    private final static int SHOW_SEND_FAILED = 1;

    private String emailAddr = "";

    /**
     * Takes whatever SigninActivity holds, which SignInFragment sets to the Md5 hash of the typed
     * password, so the hash is what the token request sends.
     */
    private String password = "";

    private String userName = "";

    private Button sendBtn;

    /**
     * Seconds left before the button is enabled again; sendMailCount counts it down from 60 and
     * restores it to 60 at the end.
     */
    private int waitCount = 60;

    /**
     * Created with no Looper argument, so it delivers on the looper of the thread that constructs
     * the fragment; both the toasts and the countdown run there.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case SHOW_SEND_SUCC:
                    Toast.makeText(getActivity(), R.string.send_mail_succ, Toast.LENGTH_LONG).show();
                    break;
                case SHOW_SEND_FAILED:
                    Toast.makeText(getActivity(), R.string.send_mail_failed, Toast.LENGTH_LONG).show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                }
            } catch (Exception e) {
                Logger.getLogger().e(TAG, "handleMessage failed", e);
            }
        }
    };

    /**
     * Ticks once per second. The first run happens right after the click and turns 60 into 59. The
     * run at about 59 s shows 0. The next run finds 0, so the button is re-enabled after about 60
     * seconds.
     */
    private Runnable sendMailCount = new Runnable() {

        @Override
        public void run() {
            if (waitCount > 0) {
                waitCount--;
                sendBtn.setText("Resend the activation email (" + waitCount + ")");
                // Reposts itself, so exactly one countdown chain exists as long as the button
                // stays disabled between clicks.
                mhandler.postDelayed(this, 1000);
            } else {
                // Resetting here gives the next click a full 60-second wait.
                waitCount = 60;
                sendBtn.setText("Resend the activation email ");
                sendBtn.setEnabled(true);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sendmail, container, false);
        // The cast requires the host to be SigninActivity; any other activity throws
        // ClassCastException here.
        emailAddr = ((SigninActivity) getActivity()).emailAddr;
        password = ((SigninActivity) getActivity()).password;
        userName = ((SigninActivity) getActivity()).userName;
        sendBtn = (Button) v.findViewById(R.id.sendMailBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling first means no second request can start until the countdown re-enables
                // the button.
                sendBtn.setEnabled(false);
                mhandler.post(sendMailCount);
                Thread doSendMail = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpCommunication communication = new HttpCommunication();
                            communication.setRequestUrl(WEB_API_LOGIN_IN);
                            communication.addParameter("client_id", "CLIENT_ID_PLACEHOLDER");
                            communication.addParameter("client_secret", "CLIENT_SECRET_PLACEHOLDER");
                            // Password grant: the user name and stored password are exchanged for
                            // a token.
                            communication.addParameter("grant_type", "password");
                            communication.addParameter("username", userName);
                            communication.addParameter("password", password);
                            JSONObject json = communication.doHttpPostResponseJSON();
                            // Only the string code "1000" continues; a null reply or any other
                            // code goes straight to the failure toast without a resend request.
                            if (json != null && "1000".equals(JsonUtil.getString(json, "code"))) {
                                HttpCommunication sendMail = new HttpCommunication();
                                sendMail.setRequestUrl(WEB_API_SEND_MAIL);
                                String accessToken = JsonUtil.getString(json, "access_token");
                                // The access token from the login reply authorizes the resend call
                                // through this header.
                                sendMail.addHeader("SESSION-TOKEN", accessToken);
                                sendMail.addParameter("client_id", "CLIENT_ID_PLACEHOLDER");
                                sendMail.addParameter("client_secret", "CLIENT_SECRET_PLACEHOLDER");
                                sendMail.addParameter("userName", userName);
                                sendMail.addParameter("mailAddr", emailAddr);
                                sendMail.addParameter("languageCode", "02002");

                                json = sendMail.doHttpPostResponseJSON();
                                // Success is reported only for code "99000"; every other outcome,
                                // including a null reply, shows the failure toast.
                                if (json != null && "99000".equals(JsonUtil.getString(json, "code"))) {
                                    mhandler.obtainMessage(SHOW_SEND_SUCC).sendToTarget();
                                } else {
                                    mhandler.obtainMessage(SHOW_SEND_FAILED).sendToTarget();
                                }
                            } else {
                                mhandler.obtainMessage(SHOW_SEND_FAILED).sendToTarget();
                            }
                        } catch (Exception e) {
                            // Any exception in either request also shows the failure toast, and it
                            // is logged.
                            mhandler.obtainMessage(SHOW_SEND_FAILED).sendToTarget();
                            Logger.getLogger().e(TAG, "send mail failed", e);
                        }
                    }
                });
                doSendMail.start();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending countdown keeps it from updating sendBtn after the fragment is
        // destroyed.
        mhandler.removeCallbacks(sendMailCount);
    }

}
