/*
 * Verifies a one-time code for the user stored in Temp.userId. Once six digits are entered they go
 * to OtpController.submitOTP, and a resend link, locked during a 120-second countdown, asks the
 * controller for a new code. Results arrive through the OtpCallback methods. Each closes the
 * inherited progressDialog and then shows a message dialog whose dismissal removes this fragment
 * from SignInActivity, updates the description, or shows the invalid-token alert. The view is
 * inflated once and kept in a field. clear() stops the timer and wipes the Temp values when the
 * view or the fragment is destroyed.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.OtpCallback;
import com.melvolin.fintech.controller.OtpController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.util.WidgetUtil;

public class OtpFragment extends BaseFragment implements View.OnClickListener, OtpCallback {

    private RelativeLayout container;
    private PinEntryEditText txtOtp;
    private TextView tvResendOtp;
    private TextView tvDescription;
    private TextView tvAlert;

    private View view;

    private CountDownTimer countDownTimer;

    private static final int MAX_OTP_DIGITS = 6;
    /**
     * Countdown length in seconds. startCountDown turns it into milliseconds.
     */
    private static final int OTP_RESEND_TIMER = 120;

    private OtpController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so widgets, listeners and the controller are set up only on
        // the first call, and later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_otp_verification, null, false);
            controller = new OtpController(this);
            txtOtp = view.findViewById(R.id.txt_pin_entry);

            tvDescription = view.findViewById(R.id.tv_description);
            // Temp.messageDesc and Temp.userId are static values that must be set before this
            // fragment is created.
            tvDescription.setText(Temp.messageDesc);

            tvAlert = view.findViewById(R.id.tv_alert);
            tvAlert.setVisibility(View.GONE);

            tvResendOtp = view.findViewById(R.id.tv_resend);
            tvResendOtp.setOnClickListener(this);
            tvResendOtp.setEnabled(false);

            // The container gets this fragment as its click listener, but onClick has no case for
            // it, so taps there are consumed and do nothing else.
            ViewGroup containerView = view.findViewById(R.id.container);
            containerView.setOnClickListener(this);

            txtOtp.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    // Submits only a complete six-digit code. The inline alert is hidden again for
                    // each new attempt.
                    if (str.length() == MAX_OTP_DIGITS) {
                        progressDialog.show();
                        tvAlert.setVisibility(View.GONE);
                        controller.submitOTP(Temp.userId, str.toString());
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties the entry field each time the fragment resumes, so a code entered earlier is
        // never shown again.
        txtOtp.setText("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (countDownTimer != null) {
            countDownTimer = null;
        }

        // clear() in onDestroyView has already set the timer to null, so creating the view again
        // starts a fresh countdown.
        startCountDown(OTP_RESEND_TIMER);
    }

    @Override
    public void onDestroy() {
        clear();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        clear();

        super.onDestroyView();
    }

    /**
     * Runs from both onDestroyView and onDestroy; the timer is null once it has finished or been
     * cancelled.
     */
    private void clear() {
        try {
            if (countDownTimer != null) countDownTimer.cancel();
            countDownTimer = null;
            // Clearing these ties the shared Temp values to the life of this fragment. Later OTP
            // screens rely on the caller storing new ones.
            Temp.messageDesc = null;
            Temp.userId = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_resend:
                // Shows progress and asks for a new code for the same Temp.userId. The result
                // comes back through onResendSuccess or onResendFailed.
                progressDialog.show();
                controller.resendOTP(Temp.userId);
                break;

        }
    }

    @Override
    public void onSubmitSuccess(BaseResponse response) {
        progressDialog.dismiss();
        showDialog(getString(R.string.send_otp_success));
    }

    @Override
    public void onSubmitFailed(String message) {
        progressDialog.dismiss();
        showDialog(message);
    }

    @Override
    public void onResendSuccess(BaseResponse response) {
        progressDialog.dismiss();
        String defaultMsg = getString(R.string.resend_otp_success);
        // A null or empty server message falls back to the resend_otp_success string, which then
        // replaces the description text.
        String message = response.getMessage() == null || response.getMessage().isEmpty() ? defaultMsg : response.getMessage();
        tvDescription.setText(message);
    }

    @Override
    public void onResendFailed(String message) {
        progressDialog.dismiss();
        showDialog(message);
    }

    @Override
    public void onTokenInvalidExp(String message) {
        progressDialog.dismiss();
        tvAlert.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMaxRequest(String message) {
        progressDialog.dismiss();
        showDialog(message);
    }

    @Override
    public void onError(String message) {
        progressDialog.dismiss();
        showDialog(message);
    }

    /**
     * Every message dialog closes this fragment on dismissal, but only while SignInActivity's
     * currentFragment is still an OtpFragment.
     */
    private void showDialog(String message) {
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.confirmation), message,
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        if (getActivity() instanceof SignInActivity) {
                            if (((SignInActivity) getActivity()).currentFragment instanceof OtpFragment) {
                                ((SignInActivity) getActivity()).hideFragment(OtpFragment.this);
                            }
                        }
                    }
                });
    }

    private void startCountDown(int seconds) {
        // always skip count down if its already running
        if (countDownTimer != null) {
            return;
        }

        // Counts down in one-second ticks. For example, 120 seconds gives 120000 ms and about 120
        // ticks.
        countDownTimer = new CountDownTimer((seconds * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (getActivity() != null) {
                        // Shows the resend label with the remaining whole seconds, for example 119
                        // on the first tick, since the division truncates.
                        tvResendOtp.setText(getString(R.string.resend) + " (" + (millisUntilFinished / 1000) + ")");
                    } else {
                        // If the fragment no longer has an activity, the timer is cancelled from
                        // inside its own tick.
                        clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Unlocks the resend link and sets the timer to null, so the guard at the top of
                // startCountDown no longer blocks a new countdown.
                tvResendOtp.setEnabled(true);
                tvResendOtp.setText(R.string.resend);
                countDownTimer = null;
            }
        };

        countDownTimer.start();
    }
}
