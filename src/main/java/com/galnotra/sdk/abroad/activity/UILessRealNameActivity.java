/*
 * Collects real-name identity details in a full-screen dialog activity, checks them locally, and
 * sends them to the compliance service's identify call. onCreate picks a layout by orientation,
 * routes each clickable view to onClick and attaches the activity as TextWatcher to all five text
 * fields, so afterTextChanged keeps clear icons, error notices and the Next button in step with
 * what was typed. Dates come from a picker via showDatePicker and are shown as dd-MM-yyyy;
 * checkValid later reorders them to yyyyMMdd and builds AbroadIdentifyParams. The email and phone
 * rows are shown and validated only while the TYPE_IS_VIETNAM_PB common switch is valid.
 */
package com.galnotra.sdk.abroad.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.compliance.ComplianceServiceFactory;
import com.galnotra.sdk.compliance.identify.bean.AbroadIdentifyParams;
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UILessRealNameActivity extends BaseDialogActivity implements TextWatcher, View.OnClickListener {

    private Button next;
    private TextView tv_birthDate;
    /**
     * Position of the chosen spinner entry as a decimal string, e.g. "1" for the second entry;
     * stays null until the spinner reports a selection and is sent as-is in the identify params.
     */
    private String sex;
    private EditText et_userName;
    private EditText et_idNumber;
    private EditText et_idNumber_place;
    private EditText et_email;
    private EditText et_phone;
    /**
     * Second picked date; unlike the birthday it is not part of the Next button's enable
     * condition.
     */
    private TextView tv_idNumber_date;
    /**
     * ID-number notice; checkValid also shows it when any step of its parsing throws.
     */
    private TextView tv_notice;
    private TextView tv_notice_email;
    private TextView tv_notice_phone;
    private ImageView iv_name_close;
    private ImageView iv_number_close;
    private ImageView iv_place_close;
    private ImageView iv_email_close;
    private ImageView iv_phone_close;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_realname_landscape);
            doNotchHandler(2);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_realname_portrait);
            doNotchHandler(1);
        }

        TextView mTitle = findViewById(R.id.tv_common_title_context);
        ImageView btnBack = findViewById(R.id.iv_common_title_left_btn);
        mTitle.setText(getString(R.string.lilith_sdk_new_real_name));
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new SingleClickListener(this));

        LinearLayout ll_rn_email=findViewById(R.id.ll_lilith_park_abroad_rn_email);
        LinearLayout ll_rn_phone=findViewById(R.id.ll_lilith_park_abroad_rn_phone);
        // The same switch is read again in checkValid, so while it is off the hidden email and
        // phone values are never read and go out as empty strings.
        if(!DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_IS_VIETNAM_PB)){
            ll_rn_email.setVisibility(View.GONE);
            ll_rn_phone.setVisibility(View.GONE);
        }

        et_userName = findViewById(R.id.et_lilith_park_abroad_rn_name);
        et_idNumber = findViewById(R.id.et_lilith_park_abroad_rn_id_number);
        tv_birthDate = findViewById(R.id.tv_lilith_park_abroad_rn_birthday);
        Spinner sp_sex = findViewById(R.id.et_lilith_park_abroad_rn_sex);
        et_idNumber_place = findViewById(R.id.et_lilith_park_abroad_rn_place);
        tv_idNumber_date=findViewById(R.id.tv_lilith_park_abroad_rn_birthday_date);

        tv_notice=findViewById(R.id.tv_lilith_park_abroad_rn_notice_id);
        tv_notice_email=findViewById(R.id.tv_lilith_park_abroad_rn_notice_email);
        tv_notice_phone=findViewById(R.id.tv_lilith_park_abroad_rn_notice_phone);
        et_email=findViewById(R.id.et_lilith_park_abroad_rn_email);
        et_phone=findViewById(R.id.et_lilith_park_abroad_rn_phone);

        next = findViewById(R.id.btn_lilith_park_abroad_real_name_next);

        // Every clickable view gets its own SingleClickListener wrapping this activity, so all
        // clicks end up in the single onClick dispatch below.
        tv_birthDate.setOnClickListener(new SingleClickListener(this));
        tv_idNumber_date.setOnClickListener(new SingleClickListener(this));
        next.setOnClickListener(new SingleClickListener(this));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.lilith_sdk_new_real_name_sex,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sex.setAdapter(adapter);

        sp_sex.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the position into a string, e.g. position 0 becomes "0".
                sex = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One watcher serves all five fields, so an edit to any of them recomputes every clear
        // icon, notice and the Next state.
        et_idNumber.addTextChangedListener(this);
        et_userName.addTextChangedListener(this);
        et_idNumber_place.addTextChangedListener(this);
        et_email.addTextChangedListener(this);
        et_phone.addTextChangedListener(this);

        // Wires the clear icons; their visibility is afterwards driven only by afterTextChanged.
        initCloseUIView();
    }

    private void initCloseUIView() {
        iv_name_close=findViewById(R.id.iv_lilith_park_abroad_rn_name_close);
        iv_number_close=findViewById(R.id.iv_lilith_park_abroad_rn_id_number_close);
        iv_place_close=findViewById(R.id.iv_lilith_park_abroad_rn_place_close);
        iv_email_close=findViewById(R.id.iv_lilith_park_abroad_rn_email_close);
        iv_phone_close=findViewById(R.id.iv_lilith_park_abroad_rn_phone_close);
        iv_name_close.setOnClickListener(new SingleClickListener(this));
        iv_number_close.setOnClickListener(new SingleClickListener(this));
        iv_place_close.setOnClickListener(new SingleClickListener(this));
        iv_email_close.setOnClickListener(new SingleClickListener(this));
        iv_phone_close.setOnClickListener(new SingleClickListener(this));
    }

    @Override
    public boolean getIsHiddenTitleView() {
        return true;
    }

    @Override
    public boolean getIsFullScreen() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_lilith_park_abroad_rn_birthday) {
            showDatePicker(new UILessRealNameActivity.OnTimeSelectorFinishListener() {
                @Override
                public void TimeSelectorFinish(Date date) {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                    String res = formatter.format(date);
                    tv_birthDate.setText(res);
                    tv_birthDate.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_black));

                    // Picking a birthday changes no EditText, so the watcher does not run; this
                    // re-checks the two text fields here. It can only enable Next, never disable
                    // it.
                    if (!TextUtils.isEmpty(et_userName.getText().toString()) && !TextUtils.isEmpty(et_idNumber.getText().toString())) {
                        next.setEnabled(true);
                    }
                }
            });
        } else if (id == R.id.tv_lilith_park_abroad_rn_birthday_date){
            // The second date field only displays the picked date; it does not touch the Next
            // button.
            showDatePicker(new UILessRealNameActivity.OnTimeSelectorFinishListener() {
                @Override
                public void TimeSelectorFinish(Date date) {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                    String res = formatter.format(date);
                    tv_idNumber_date.setText(res);
                    tv_idNumber_date.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_black));
                }
            });
        }else if (id == R.id.btn_lilith_park_abroad_real_name_next) {
            // Next only validates and submits; closing the screen happens in the identify success
            // callback.
            checkValid();
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();

        } else if (id == R.id.iv_lilith_park_abroad_rn_name_close) {
            et_userName.setText("");

        } else if (id == R.id.iv_lilith_park_abroad_rn_id_number_close) {
            et_idNumber.setText("");
            // Clearing the text also fires afterTextChanged, which hides every notice as well.
            tv_notice.setVisibility(View.GONE);

        } else if (id == R.id.iv_lilith_park_abroad_rn_place_close) {
            et_idNumber_place.setText("");

        } else if (id == R.id.iv_lilith_park_abroad_rn_email_close) {
            et_email.setText("");
            tv_notice_email.setVisibility(View.GONE);

        } else if (id == R.id.iv_lilith_park_abroad_rn_phone_close) {
            et_phone.setText("");
            tv_notice_phone.setVisibility(View.GONE);

        }
    }

    public interface OnTimeSelectorFinishListener {
        void TimeSelectorFinish(Date date);
    }

    private void showDatePicker(final UILessRealNameActivity.OnTimeSelectorFinishListener finishListener) {
        ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(UILessRealNameActivity.this.getWindow().getDecorView().getWindowToken(), 0);
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                finishListener.TimeSelectorFinish(date);
            }
        }).setCancelText(getResources().getString(R.string.lilith_sdk_hint_cancel))
                .setSubmitText(getResources().getString(R.string.lilith_sdk_phone_action_btn_submit))
                .setLabel("", "", "", "", "", "").build();
        pvTime.show();
    }

    /**
     * check data
     */
    private void checkValid() {
        try {
            // Each value is trimmed, so leading or trailing spaces never reach the identify
            // params.
            String name = et_userName.getText().toString().trim();
            String number = et_idNumber.getText().toString().trim();
            String birthday = tv_birthDate.getText().toString().trim();
            String place=et_idNumber_place.getText().toString().trim();
            String idDate= tv_idNumber_date.getText().toString().trim();

            String email="";
            String phone="";

            // These checks run before the ID-number check and return early, so an email or phone
            // error leaves the ID notice as it was and sends nothing.
            if(DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_IS_VIETNAM_PB)){
                email=et_email.getText().toString().trim();
                phone=et_phone.getText().toString().trim();
                // Only the presence of '@' is checked; an empty email passes and is sent as an
                // empty string.
                if(!TextUtils.isEmpty(email) && !email.contains("@")){
                    tv_notice_email.setVisibility(View.VISIBLE);
                    return;
                }
                // Phone must pass ParamsUtils.isNumeric unless it is empty; an empty phone is sent
                // as an empty string.
                if(!TextUtils.isEmpty(phone) && !ParamsUtils.isNumeric(phone)){
                    tv_notice_phone.setVisibility(View.VISIBLE);
                    return;
                }
            }

            // Relies on the dd-MM-yyyy text set by the picker: "07-03-1990" splits to 07, 03, 1990
            // and becomes "19900307". If the text is not three dash-separated parts, the index
            // access throws and the catch block shows the ID notice.
            String[] birthDateSplit = birthday.split("-");
            String newBirthday = birthDateSplit[2] + birthDateSplit[1] + birthDateSplit[0];

            String[] idNumberDateSplit = idDate.split("-");
            // The ID date is reordered the same way. Next does not require this field, so an
            // unpicked date is sent as an empty string.
            String newIdNumberDate = idNumberDateSplit.length < 3 ? "" : idNumberDateSplit[2] + idNumberDateSplit[1] + idNumberDateSplit[0];

            // Accepts only strings passing ParamsUtils.isNumeric with exactly 9 or 12 characters;
            // e.g. a 10-digit number shows tv_notice and nothing is sent.
            if (!ParamsUtils.isNumeric(number) || (number.length() != 9 && number.length()!=12)) {
                tv_notice.setVisibility(View.VISIBLE);
            } else {
                tv_notice.setVisibility(View.GONE);
                 AbroadIdentifyParams params=new AbroadIdentifyParams(name,number,newBirthday,sex,place,newIdNumberDate,email,phone);
                // The callback decides the outcome: on success the activity closes, and on failure
                // the error code is passed to the shared common error handling while the form
                // stays open for another attempt.
                ComplianceServiceFactory.getInstance().identify(this, params, new IdentifyCallback() {
                    @Override
                    public void onSuccess(User user) {
                        finish();
                    }

                    @Override
                    public void onFail(int netErrorCode, String errorInfo) {
                        CommonWidgetUtils.handleCommonError(UILessRealNameActivity.this, netErrorCode);
                    }
                });

            }
        } catch (Exception ex) {
            // Any exception in parsing or in building the request lands here, and the user sees
            // only the ID-number notice.
            tv_notice.setVisibility(View.VISIBLE);
            ex.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit clears all three notices, so an error message disappears as soon as the user
        // starts correcting a field.
        tv_notice.setVisibility(View.GONE);
        tv_notice_email.setVisibility(View.GONE);
        tv_notice_phone.setVisibility(View.GONE);

        // Each clear icon is shown only while its own field holds text, e.g. typing one character
        // shows the icon and deleting it hides it again.
        if(!TextUtils.isEmpty(et_userName.getText().toString())){
            iv_name_close.setVisibility(View.VISIBLE);
        }else {
            iv_name_close.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(et_idNumber.getText().toString())){
            iv_number_close.setVisibility(View.VISIBLE);
        }else {
            iv_number_close.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(et_idNumber_place.getText().toString())){
            iv_place_close.setVisibility(View.VISIBLE);
        }else {
            iv_place_close.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(et_email.getText().toString())){
            iv_email_close.setVisibility(View.VISIBLE);
        }else {
            iv_email_close.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(et_phone.getText().toString())){
            iv_phone_close.setVisibility(View.VISIBLE);
        }else {
            iv_phone_close.setVisibility(View.GONE);
        }


        // Next needs name, ID number and birthday text to be non-empty; place, the second date,
        // email and phone are optional here and are checked only on submit.
        if (!TextUtils.isEmpty(et_userName.getText().toString()) && !TextUtils.isEmpty(et_idNumber.getText().toString()) && !TextUtils.isEmpty(tv_birthDate.getText().toString())) {
            next.setEnabled(true);
        } else {
            next.setEnabled(false);
        }
    }
}
