/*
 * Lets the user fill in a meeting request and send it through EcpClient.applyMeeting. forClick
 * handles the layout's click events: it folds the step-one panel, opens date and time pickers that
 * write back into the fields and their EditTexts, shows or hides the password area, and calls
 * submit. submit copies the password and join-allowed inputs into fields that ApplyTask then reads
 * on a background thread, so those fields must be set before the task runs. On success the task
 * opens ECPApplyMeetingStep2Activity for a result, and onActivityResult closes this screen when
 * that result carries ifClose set to true.
 */
package com.bribetor.zwnma.activity.ecp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.EcpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ECPApplyMeetingActivity extends BaseActivity {
    private LinearLayout ll1;
    private ImageView directionImageView;
    private LinearLayout pswLL;

    private String curDate = "";
    private String curTime = "";

/**
 * Created once in init and used by ApplyTask from its background thread.
 */
private EcpClient client;
    private String meetingId;

    private EditText step1DateEditText;
    private EditText step1TimeEditText;
    private EditText step1HostPwdEditText;
    private EditText step1JoinPwdEditText;
    private RadioButton step1YesRadioButton;

    /**
     * Chosen date as yyyy-MM-dd; init seeds it with today's date and the date picker overwrites
     * it.
     */
    private String step1Date;
    /**
     * Chosen time as HH:mm, empty until the time picker sets it; while it is empty the picker
     * opens on the current time.
     */
    private String step1Time;
    private String hostPwd = "";
    private String joinPwd = "";

    private String joinAllowed = "";
    /**
     * Formats the picked calendar as yyyy-MM-dd for both step1Date and the date EditText.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    public static final int max_user = 25;

    /**
     * Request code for the step-two screen; onActivityResult only reacts to results carrying this
     * code.
     */
    private final int REQUEST_CHOOSE_PERSON = 342325;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.ecp_apply_meeting_step1);
        // activity is not declared here, so it comes from BaseActivity; it is set here so dialogs,
        // the progress dialog and intents in the inner classes have a context.
        activity=this;
        init();
    }
    private void init() {
        initTopBar(getResources().getString(R.string.ecp_apply_metting_title));
        client = new EcpClient();

        ll1 = (LinearLayout) this.findViewById(R.id.ecp_apply_metting_step1_ll);
        step1Date = "";
        step1Time = "";
        step1DateEditText = (EditText) this.findViewById(R.id.ecp_apply_metting_step1_date_edt);
        step1Date= TimeHelper.getCurrentDate();
        step1DateEditText.setText(step1Date);
        step1TimeEditText = (EditText) this.findViewById(R.id.ecp_apply_metting_step1_time_edt);
        step1HostPwdEditText = (EditText) this.findViewById(R.id.ecp_apply_metting_step1_host_psw);
        step1JoinPwdEditText = (EditText) this.findViewById(R.id.ecp_apply_metting_step1_join_psw);
        step1YesRadioButton = (RadioButton) this.findViewById(R.id.ecp_apply_metting_step1_radio_1);

        directionImageView=(ImageView) findViewById(R.id.ecp_apply_meeting_direction_img);
        pswLL=(LinearLayout) findViewById(R.id.ecp_apply_metting_step1_psw);
    }


    public void forClick(View view) {
        switch (view.getId()) {
            case R.id.ecp_apply_meeting_rl:
                // Toggles the step-one panel: when hidden it is shown with the up arrow, and when
                // visible it is hidden with the down arrow.
                if(ll1.getVisibility()==View.GONE){
                    directionImageView.setBackgroundResource(R.drawable.icon_meeting_up);
                    ll1.setVisibility(View.VISIBLE);
                }else{
                    directionImageView.setBackgroundResource(R.drawable.icon_meeting_down);
                    ll1.setVisibility(View.GONE);
                }
                break;
            case R.id.ecp_apply_metting_step1_date_img:
            case R.id.ecp_apply_metting_step1_date_edt:

                final Calendar cal = Calendar.getInstance();
                // Opens the picker on the stored date when there is one; otherwise cal stays at
                // the current date and time.
                if (step1Date != null && !step1Date.equals("")) {
                    Date date1 = TimeHelper.convertDateTime("yyyy-MM-dd HH:mm",step1Date + " " + "00:00:01");
                    cal.setTime(date1);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                        new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker view,  int year,int monthOfYear,  int dayOfMonth) {
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, monthOfYear);
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                step1Date = df.format(cal.getTime());
                                step1DateEditText.setText(df.format(cal.getTime()));
                            }
                        }, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal
                        .get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                break;
            case R.id.ecp_apply_metting_step1_time_edt:
            case R.id.ecp_apply_metting_step1_time_img:
                Calendar ca3 = Calendar.getInstance();
                Calendar ca4 = Calendar.getInstance();
                // A time picked earlier is parsed against today's date and used as the picker's
                // start; otherwise ca3 keeps the current time.
                if (step1Time != null && !step1Time.equals("")) {
                    Date date2 = TimeHelper.convertDateTime("yyyy-MM-dd HH:mm",TimeHelper.getCurrentDate() + " " + step1Time);
                    ca4.setTime(date2);
                    ca3 = ca4;
                }
                // The final true argument opens the picker in 24-hour mode, which matches the
                // HH:mm text built in onTimeSet.
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity,new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        String hour,minute;
                        // Pads each part to two digits so the text is always HH:mm; for example 9
                        // and 5 become 09:05.
                        if(hourOfDay<10){
                            hour = "0"+String.valueOf(hourOfDay);
                        }else{
                            hour = String.valueOf(hourOfDay);
                        }
                        if(minuteOfHour<10){
                            minute = "0"+String.valueOf(minuteOfHour);
                        }else{
                            minute = String.valueOf(minuteOfHour);
                        }
                        step1Time = (hour) + ":" + (minute);
                        step1TimeEditText.setText(step1Time);
                    }
                }, ca3.get(Calendar.HOUR_OF_DAY),
                        ca3.get(Calendar.MINUTE), true);
                timePickerDialog.show();
                break;
            // The first radio button shows the password area and the second hides it; submit reads
            // both password fields whichever one is shown.
            case R.id.ecp_apply_metting_step1_radio_1:
                pswLL.setVisibility(view.VISIBLE);
                break;
            case R.id.ecp_apply_metting_step1_radio_2:
                pswLL.setVisibility(view.GONE);
                break;
            case R.id.ecp_apply_metting_step1_btn:
                submit();
                break;
        }
    }


    private void submit(){
        curDate = TimeHelper.getCurrentDate();
        // Keeps characters 11 to 15 of the current-time string; substring throws if that string is
        // shorter than 16 characters.
        curTime = TimeHelper.getCurrentTime().substring(11, 16);
        hostPwd = step1HostPwdEditText.getText().toString();
        joinPwd = step1JoinPwdEditText.getText().toString();
        // The server call takes the join flag as the text true or false, not as a boolean.
        joinAllowed=step1YesRadioButton.isChecked() ? "true" : "false";

        new ApplyTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the step-two screen is handled, and this screen finishes
        // only if that screen sent ifClose set to true; every other result goes straight to the
        // base class.
        if (resultCode == Activity.RESULT_OK&&requestCode==REQUEST_CHOOSE_PERSON) {
            boolean ifClose=data.getBooleanExtra("ifClose",false);
            if (ifClose){
                activity.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Runs the apply call off the UI thread; msg carries the error text from doInBackground to
     * onPostExecute.
     */
    private class ApplyTask extends AsyncTask<String, Integer, Boolean> {
        String msg="";
        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "正在申请会议，请稍候...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try{
                resInfo=client.applyMeeting("", joinAllowed, hostPwd, joinPwd);
                // A success code of 0 means the meeting was applied; any other code keeps the
                // server's message for the toast.
                if(resInfo!=null&&resInfo.getSuccess()==0){
                    return true;
                }else{
                    msg=resInfo.getMsg();
                }
            }catch (Exception e) {
                msg=e.getMessage();
            }

            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try{
                // Starting step two with REQUEST_CHOOSE_PERSON is what lets onActivityResult close
                // this screen afterwards.
                if(result){
                    showToast("电话会议申请成功，请选择参会人员!", Toast.LENGTH_SHORT);
                    intent=new Intent(activity,ECPApplyMeetingStep2Activity.class);
                    intent.putExtra("meetingId", meetingId);
                    startActivityForResult(intent,REQUEST_CHOOSE_PERSON);
                }else{
                    showToast(msg, Toast.LENGTH_SHORT);
                }
            }catch(Exception e){
                e.printStackTrace();
                showToast("电话会议申请失败，请稍后重试！", Toast.LENGTH_SHORT);
            }finally{
                // The finally block dismisses the progress dialog on every outcome, including when
                // the toast or the start of the next screen throws.
                if (progressDialog!=null) progressDialog.dismiss();
            }
        }
    }
}
