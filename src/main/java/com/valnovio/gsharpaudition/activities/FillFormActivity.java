/*
 * Collects a user's details for a recorded video and uploads them with the video path, then
 * records the outcome both in the local recording status store and as an activity result. onCreate
 * reads the recording id and path from the launching intent, wires the fields, spinners and date
 * picker, and sets up submit. The checkbox handler and spinner listener fill gender, terms, state
 * and city in fields that submit reads later. Submit validates in a fixed order, normalises the
 * mobile number, checks the email and then starts an UploadTask whose callback handles the reply.
 */
package com.valnovio.gsharpaudition.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.tasks.NetworkTask;
import com.valnovio.gsharpaudition.tasks.UploadTask;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FillFormActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    String name;
    String gisId;
    String email;
    String dateOfBirth;
    String mobileNumber;
    String state;
    String city;
    int startYear = 2000;
    /**
     * Empty means no gender box is checked, and submit refuses to send until one is.
     */
    String gender = "";
    Intent intent;
    String videoPath;
    String recordingId;
    String firebaseVideoPath;
    boolean formReady = false;
    EditText nameEditText;
    EditText emailEditText;
    EditText mobileEditText;
    Button submitButton;
    /**
     * False until the terms checkbox is ticked; while it is false, submit only shows a toast.
     */
    boolean termsAccepted;
    AppUtils dialogHelper;
    GSharpDatabaseHelper recordingStatusStore;
    String formattedMobile;

    TextView nameLabel,genderLabel,emailLabel,dateOfBirthLabel,mobileLabel,stateLabel,cityLabel;

    private TextView dateTextView;
    private Calendar calendar;
    private int year, month, day;

    /**
     * Sent under the result extra. setResult always uses RESULT_OK, so a caller tells success from
     * failure only by this value, 1 or 0.
     */
    public int successResult = 1;
    public int failureResult = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_form);

        intent = getIntent();
        // videoPath is the same string as the recordingObjFirebaseVideoPath extra and is what the
        // upload sends; recordingId is used only to update the local status on success.
        firebaseVideoPath = intent.getStringExtra("recordingObjFirebaseVideoPath");
        recordingId = intent.getStringExtra("recordingObjId");
        videoPath = firebaseVideoPath;
        dialogHelper = new AppUtils();
        recordingStatusStore = new GSharpDatabaseHelper();

        nameLabel = (TextView)findViewById(R.id.nameTextView);
        genderLabel = (TextView)findViewById(R.id.genderTextView);
        emailLabel = (TextView)findViewById(R.id.emailIdTextView);
        dateOfBirthLabel = (TextView)findViewById(R.id.dobTextView);
        mobileLabel = (TextView)findViewById(R.id.mobileNumberTextView);
        stateLabel = (TextView)findViewById(R.id.stateTextView);
        cityLabel = (TextView)findViewById(R.id.cityTextView);

        // Each label is white text followed by a red asterisk, marking all seven fields as
        // required.
        nameLabel.setText(Html.fromHtml("<font color='#ffffff'>Name </font><font color='#FF0000'>*</font><font color='#000000'></font>"));
        genderLabel.setText(Html.fromHtml("<font color='#ffffff'>Gender </font><font color='#FF0000'>*</font><font color='#000000'></font>"));
        emailLabel.setText(Html.fromHtml("<font color='#ffffff'>Email Id </font><font color='#FF0000'>*</font><font color='#000000'></font>"));
        dateOfBirthLabel.setText(Html.fromHtml("<font color='#ffffff'>DOB </font><font color='#FF0000'>*</font><font color='#000000'></font>"));
        mobileLabel.setText(Html.fromHtml("<font color='#ffffff'>Mobile NO</font><font color='#FF0000'>*</font><font color='#000000'></font>"));
        stateLabel.setText(Html.fromHtml("<font color='#ffffff'>State </font><font color='#FF0000'>*</font><font color='#000000'></font>"));
        cityLabel.setText(Html.fromHtml("<font color='#ffffff'>City </font><font color='#FF0000'>*</font><font color='#000000'></font>"));

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        emailEditText = (EditText) findViewById(R.id.emailIdEditText);
        mobileEditText = (EditText) findViewById(R.id.mobileNumberEditText);
        submitButton = (Button) findViewById(R.id.submitButton);
        dateTextView = (TextView) findViewById(R.id.dateOfBirthTextView);
       // The date fields start at today and also seed the date picker, so the date text is never
       // empty at submit.
       calendar = Calendar.getInstance();
       year = calendar.get(Calendar.YEAR);
       month = calendar.get(Calendar.MONTH);
       day = calendar.get(Calendar.DAY_OF_MONTH);

       // Calendar months run from 0, hence the +1: month index 2 is shown as 3.
       setDateText(year,month+1,day);


        Spinner stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);
        // Both spinners report to this activity, and onItemSelected tells them apart by view id.
        // state and city stay null until a selection is reported.
        stateSpinner.setOnItemSelectedListener(this);
        citySpinner.setOnItemSelectedListener(this);

        List<String> spinnerArrayDays = new ArrayList<String>();
        List<String> spinnerArrayMonth = new ArrayList<String>();
        List<String> spinnerArrayYear = new ArrayList<String>();
        List<String> spinnerArrayState = new ArrayList<String>();
        List<String> spinnerArrayCity = new ArrayList<String>();
        for (int i = 1; i <= 31; i++)
            spinnerArrayDays.add(String.valueOf(i));
        spinnerArrayMonth.add("January");
        spinnerArrayMonth.add("February");
        spinnerArrayMonth.add("March");
        spinnerArrayMonth.add("April");
        spinnerArrayMonth.add("May");
        spinnerArrayMonth.add("June");
        spinnerArrayMonth.add("July");
        spinnerArrayMonth.add("August");
        spinnerArrayMonth.add("September");
        spinnerArrayMonth.add("October");
        spinnerArrayMonth.add("November");
        spinnerArrayMonth.add("December");
        for (int i = 1; i <= 18; i++) {
            startYear += i;
            spinnerArrayYear.add(String.valueOf(startYear));
        }
        // The state and city lists are independent, so any city can be sent with any state.
        spinnerArrayState.add("Assam");
        spinnerArrayState.add("Chandigarh");
        spinnerArrayState.add("Delhi");
        spinnerArrayState.add("Madhya Pradesh");
        spinnerArrayState.add("Maharashtra");
        spinnerArrayState.add("Odisha");
        spinnerArrayState.add("Rajasthan");
        spinnerArrayState.add("Uttarakhand");
        spinnerArrayState.add("Uttar Pradesh");
        spinnerArrayState.add("West Bengal");
        spinnerArrayCity.add("Bhubaneshwar");
        spinnerArrayCity.add("Chandigarh");
        spinnerArrayCity.add("Dehradun");
        spinnerArrayCity.add("Delhi");
        spinnerArrayCity.add("Guwahati");
        spinnerArrayCity.add("Indore");
        spinnerArrayCity.add("Jaipur");
        spinnerArrayCity.add("Kolkata");
        spinnerArrayCity.add("Lucknow");
        spinnerArrayCity.add("Mumbai");

        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArrayState);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArrayCity);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        submitButton.setEnabled(true);
        // gisId is read once here and sent with every upload from this screen.
        gisId = PrefsManager.getInstance(this).getGisID();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure is reported: terms, name,
                // email, mobile, gender. Fields are not trimmed, so a value of only spaces passes
                // the empty checks.
                if(termsAccepted) {
                    dateOfBirth = dateTextView.getText().toString();
                    name = nameEditText.getText().toString();
                    email = emailEditText.getText().toString();
                    mobileNumber = mobileEditText.getText().toString();

                    if (name.equals(""))
                        nameEditText.setError("Name can not be empty");
                    else if (email.equals(""))
                        emailEditText.setError("Email Id can not be empty");
                    else if (mobileNumber.equals("")) {
                        mobileEditText.setError("Mobile Number can not be empty");
                    }
                    else if (gender.equals(""))
                        Toast.makeText(getApplicationContext(), "Gender can not be empty", Toast.LENGTH_SHORT).show();
                    else {
                        // Example: +1 (555) 123-4567 keeps 15551234567, eleven digits, and the
                        // last ten give 5551234567. An entry with no digits becomes empty and is
                        // still sent.
                        formattedMobile = extractPhoneNumber(mobileNumber);
                        if (isValidEmail(email)) {
                            Log.i("requestData", name + ", " + gender + ", " + email + ", " + dateOfBirth + ", " + formattedMobile + ", " + state + ", " + city);
                            // The arguments go to UploadTask in this order; dateOfBirth is the
                            // day/month/year text from the date view.
                            NetworkTask uploadTask = new UploadTask(FillFormActivity.this, gisId, videoPath, name, gender, email, dateOfBirth, formattedMobile, state, city, new JsonCallback() {
                                @Override
                                public void onJson(JSONObject result) {
                                    try {
                                        Log.i("responseJSONForm", result.toString());

                                        // An "ack" of 1 means success, and the recording's local
                                        // status is then set to statusSubmitted. On any other ack the
                                        // status is left unchanged.
                                        if(result.getInt("ack")==1)
                                        {
                                            recordingStatusStore.updateStatus(recordingId,AppConfig.statusSubmitted);
                                            dialogHelper.showMessageAndFinish(FillFormActivity.this, getString(R.string.submit_successfull));
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra("result", successResult);
                                            setResult(RESULT_OK, resultIntent);
                                        }
                                        else
                                        {
                                            showSubmitFailed();
                                        }

                                    } catch (JSONException e) {
                                        // A reply without a readable ack ends as a failed
                                        // submit, and the recording status is unchanged.
                                        e.printStackTrace();
                                        showSubmitFailed();
                                    }

                                }
                            });
                            uploadTask.runIfOnline();
                        } else {
                            emailEditText.setError("Please enter a valid Email Id");
                        }
                    }
                }else
                    Toast.makeText(getApplicationContext(), "Plese agree with terms and conditions", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * A failed submit offers a retry and returns the failure result.
     */
    private void showSubmitFailed() {
        dialogHelper.showRetryDialog(this, getString(R.string.submit_unsuccessfull));
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", failureResult);
        // RESULT_OK is set here as well, so only the result extra marks the failure.
        setResult(RESULT_OK, resultIntent);
    }

    public static boolean isValidEmail(String target) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A selection from any other spinner is ignored.
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.stateSpinner) {
            state = parent.getItemAtPosition(pos).toString();
        } else if (spinner.getId() == R.id.citySpinner) {
            city = parent.getItemAtPosition(pos).toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Male and female act as one choice: checking one unchecks the other, and unchecking the
     * current one clears gender. The terms box only sets termsAccepted.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        CheckBox maleCheckBox = (CheckBox) findViewById(R.id.maleCheckBox);
        CheckBox femaleCheckBox = (CheckBox) findViewById(R.id.femaleCheckBox);
        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.maleCheckBox:
                if (checked) {
                    femaleCheckBox.setChecked(false);
                    gender = "Male";
                } else
                    gender = "";
                break;
            case R.id.femaleCheckBox:
                if (checked) {
                    maleCheckBox.setChecked(false);
                    gender = "Female";
                } else
                    gender = "";
                break;
            case R.id.termsAndConditionsCheckBox:
                if (checked) {
                    termsAccepted = true;
                } else
                    termsAccepted = false;
                break;

        }
    }

    public void setDate(View view) {
        // 999 is the one id onCreateDialog answers with the date picker; any other id yields null.
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            // The picker is seeded from the year, month and day fields set in onCreate.
            return new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
                public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
                    setDateText(selectedYear,selectedMonth+1,selectedDay);
            }};

    /**
     * Writes day/month/year with no zero padding, so day 5 of month 3 in year Y becomes 5/3/Y.
     * This text is what submit sends as the date of birth.
     */
    private void setDateText(int year,int month,int day){
        dateTextView.setText(new StringBuilder()
                .append(day).append("/").append(month).append("/").append(year));

    }

    /**
     * Keeps only digits, * and #, then returns the last ten of them when there are at least ten;
     * shorter results, including an empty one, are returned whole.
     */
    public static String extractPhoneNumber(String mobileNumber) {

        // Using StringBuilder to use its deleteCharAt method
        StringBuilder phone = new StringBuilder(mobileNumber);

        // i advances only when a character is kept, because deleting at i shifts the next
        // character into position i.
        for (int i = 0; i < phone.length(); ) {
            // If a character is not a digit, asterisk or hash, remove it
            if (!(Character.isDigit(phone.charAt(i)) ||
                    phone.charAt(i) == '*' ||
                    phone.charAt(i) == '#'))
                phone = phone.deleteCharAt(i);

                // If the character is a digit, asterisk or hash, move on to the next character
            else
                i++;
        }
        // If the length of the phone number is < 10 return it
        if (phone.length() < 10)
            return phone.toString();

            // Otherwise return the last 10 characters
        else
            return phone.substring(phone.length() - 10, phone.length());
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing: Yes finishes the activity, and No only
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Quit Submit Form")
                .setIcon(null)
                .setMessage("Are you sure you want to quit?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        }).show();
    }
}
