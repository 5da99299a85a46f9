/*
 * Edits a MeasureRecord passed in the launching intent under the extra "Patient". Its note fills
 * the ID field, its label the name field and its date the date picker; value 1 checks the male
 * button and any other value the female one. Radio changes write value straight into the record.
 * The other fields are copied back only when sure is pressed, which returns the record in the same
 * intent with RESULT_OK, while cancel and report finish without setting a result.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class PatientActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    //Layout
    private EditText patientIdEdit;
    private EditText patientNameEdit;
    private DatePicker birthDatePicker;
    private TextView cancelButton;
    private TextView sureButton;
    private TextView resetButton;
    private TextView reportButton;

    //Data
    protected MeasureRecord patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient);

        patientIdEdit = (EditText)findViewById(R.id.patient_id);
        patientNameEdit = (EditText)findViewById(R.id.patient_name);

        birthDatePicker = (DatePicker)findViewById(R.id.patient_datepicker);
        birthDatePicker.setCalendarViewShown(false);
        birthDatePicker.setBackgroundColor(Color.BLACK);
        birthDatePicker.setDrawingCacheBackgroundColor(Color.BLACK);

        cancelButton = (TextView)findViewById(R.id.patient_cancel);
        cancelButton.setOnClickListener(this);
        sureButton = (TextView)findViewById(R.id.patient_sure);
        sureButton.setOnClickListener(this);
        resetButton = (TextView)findViewById(R.id.patient_reset);
        resetButton.setOnClickListener(this);
        reportButton = (TextView)findViewById(R.id.patient_report);
        reportButton.setOnClickListener(this);

        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.patient_radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        // Must follow the view lookups above, since populateForm writes into those views.
        loadPatientFromIntent();

    }

    protected void loadPatientFromIntent(){
        // The record is read from the intent and shown in the form at once.
        patient = (MeasureRecord)getIntent().getSerializableExtra("Patient");
        populateForm();
    }

    protected void populateForm(){
        patientIdEdit.setText(patient.getNote());
        patientNameEdit.setText(patient.getLabel());
        Date date = patient.getDate();
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based like DatePicker months, so the three fields pass through
        // unchanged.
        calendar.setTime(date);
        birthDatePicker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        RadioButton maleButton = (RadioButton)findViewById(R.id.patient_radiom);
        RadioButton femaleButton = (RadioButton)findViewById(R.id.patient_radiow);
        if( patient.getValue() == 1 ) {
            maleButton.setChecked(true);
            femaleButton.setChecked(false);
        }else{
            maleButton.setChecked(false);
            femaleButton.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the female button sets 1.
        if( checkedId == R.id.patient_radiow ) patient.setValue(0);// women
        else patient.setValue(1);//man
    }

    @Override
    public void onClick(View view) {
        switch( view.getId() ) {
            case R.id.patient_cancel:
                finish();
                break;
            case R.id.patient_sure:
                Intent intent = getIntent();
                patient.setLabel(patientNameEdit.getText().toString());
                patient.setNote(patientIdEdit.getText().toString());

                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set, so the time of day stays the current time from
                // getInstance.
                calendar.set(
                        birthDatePicker.getYear(),
                        birthDatePicker.getMonth(),
                        birthDatePicker.getDayOfMonth());
                patient.setDate(calendar.getTime());//patient birth!

                // The intent that launched this activity, now carrying the edited record, goes
                // back to the caller.
                intent.putExtra("Patient",patient);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.patient_reset:
                // The form is refilled from a fresh record; nothing is returned until sure is
                // pressed.
                patient = new MeasureRecord();
                populateForm();
                break;
            case R.id.patient_report:
                // Opens ReportActivity and closes this one without setting a result.
                startActivity(new Intent(this,ReportActivity.class));
                finish();
                break;
        }
    }
}
