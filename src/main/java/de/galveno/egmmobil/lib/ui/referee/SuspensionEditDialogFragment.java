/*
 * A dialog for creating, editing or only viewing a suspension period. The caller sets the
 * suspension, the reason lists and the listener before the view is built, because onCreateView
 * reads those fields. Two Calendars hold the from and until instants. The click listeners record
 * which one a picker edits, and the shared onDateSet and onTimeSet callbacks update it and
 * re-check the order. Save turns the calendars into a SuspensionPeriodVo for the listener, and
 * delete asks for confirmation first. mListenerCalled ensures onDestroy reports a cancel only when
 * no other callback was sent.
 */
package de.galveno.egmmobil.lib.ui.referee;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBDialogFragment;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.util.DateHandler;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.SuspensionPeriodVo;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class SuspensionEditDialogFragment extends DFBDialogFragment implements View.OnClickListener,
                                                                               DatePickerDialog.OnDateSetListener,
                                                                               TimePickerDialog.OnTimeSetListener
{
    /**
     * These constants tell the shared picker callbacks which calendar the open picker belongs to.
     */
    private static final int TYPE_NONE  =   0;
    private static final int TYPE_FROM  =   1;
    private static final int TYPE_UNTIL =   2;

    /**
     * Set by the date and time click listeners just before a picker opens.
     */
    private int mSelectedType = TYPE_NONE;
    private Button  mButtonCancel;
    private LinearLayout  mButtonDelete;
    private Button  mButtonSave;
    /**
     * Recomputed by validateDateTimeFields. Save is refused while it is true.
     */
    private boolean mUntilBeforeFrom = false;
    /**
     * Only setSuspension turns this on, so it has to be called before onCreateView.
     */
    private boolean mIsReadOnly = false;

    private ViewGroup   mRootView;
    private SwitchCompat mSwitch;
    private TextView mFromDateView;
    private TextView mFromTimeView;
    private TextView mUntilDateView;
    private TextView mUntilTimeView;
    private TextView mSuspensionReasonView;
    private EditText mRemarkViewEdit;
    private TextView mRemarkView;

    /**
     * These are working copies that the pickers edit; getSuspension renders them back into the
     * value object.
     */
    private Calendar mFromCal;
    private Calendar mUntilCal;
    /**
     * A value of -1 means no reason is chosen yet, and save is refused in that case.
     */
    private int mSelectedReasonId;

    /**
     * mSuspensionReasons feeds the selection dialog. The label of an existing suspension's reason
     * is looked up in mSuspensionReasonsAll instead.
     */
    private SparseArray<String> mSuspensionReasons;
    private SparseArray<String> mSuspensionReasonsAll;

    private SuspensionPeriodVo  mEvent = null;
    private SuspensionEditDialogFragment.OnFinishedDialogListener    mListener;
    private boolean             mIsNew;
    /**
     * Set before every listener callback, so onDestroy does not send an extra cancel.
     */
    private boolean             mListenerCalled = false;


    /**
     * Returns a plain instance. Configure it with the setters before it is shown.
     */
    public static SuspensionEditDialogFragment newInstance(Context context)
    {
        SuspensionEditDialogFragment fragment = new SuspensionEditDialogFragment();
        return fragment;
    }


    public SuspensionEditDialogFragment()
    {
        mFromCal = Calendar.getInstance();
        // The clone gives both calendars the same starting instant while keeping them as separate
        // objects.
        mUntilCal = (Calendar)mFromCal.clone();
        mEvent = null;
        mSelectedReasonId = -1;
        setNewSuspension(true);
    }


    public void setNewSuspension(boolean isNew)
    {
        mIsNew = isNew;
        // The title follows the flag, so calling this again later switches between the add and
        // edit titles.
        setTitle(mIsNew ? R.string.suspensionAddTitle : R.string.suspensionEditTitle);
    }


    private void resetDateTimes()
    {
        // Moves from to 00:00:00.000 and until to 23:59:59.000, each on its own day. For example,
        // 10 March 14:30 becomes 10 March 00:00.
        mFromCal.set(Calendar.HOUR_OF_DAY, 0);
        mFromCal.set(Calendar.MINUTE, 0);
        mFromCal.set(Calendar.SECOND, 0);
        mFromCal.set(Calendar.MILLISECOND, 0);
        mUntilCal.set(Calendar.HOUR_OF_DAY, 23);
        mUntilCal.set(Calendar.MINUTE, 59);
        mUntilCal.set(Calendar.SECOND, 59);
        mUntilCal.set(Calendar.MILLISECOND, 0);
    }


    public void setSuspension(SuspensionPeriodVo suspension, boolean forceEdit)
    {
        mEvent = suspension;
        if (mEvent != null)
        {
            // forceEdit is passed on as the new-suspension flag, so true gives the add title and
            // hides delete even for an existing suspension.
            setNewSuspension(forceEdit);
            mSelectedReasonId = mEvent.getSuspensionReasonId();

            // Date and time are joined and then parsed as one ISO date-time. On a ParseException,
            // the calendars keep whatever was set before the failure, and the all-day and
            // read-only handling is skipped.
            String from = Util.concatStrings(mEvent.getValidFromDate(), mEvent.getValidFromTime());
            String until = Util.concatStrings(mEvent.getValidUntilDate(), mEvent.getValidUntilTime());

            try
            {
                mFromCal.setTime(DateHandler.parseIsoDateTime(from));
                mUntilCal.setTime(DateHandler.parseIsoDateTime(until));

                // All-day suspensions have their times replaced by the full-day bounds, whatever
                // times were stored.
                if (suspension.isAllDay())
                    resetDateTimes();

                // This only ever sets the flag; it never clears it.
                if (suspension.isReadonly())
                    mIsReadOnly = suspension.isReadonly();
            }
            catch (ParseException ex)
            {
            }
        }
    }


    public void setSuspensionReasons(SparseArray<String> reasons, SparseArray<String> reasonsAll)
    {
        mSuspensionReasons = reasons;
        mSuspensionReasonsAll = reasonsAll;
    }


    public void setOnFinishedDialogListener(SuspensionEditDialogFragment.OnFinishedDialogListener listener)
    {
        mListener = listener;
    }


    @Override
    public void onDestroy()
    {
        // A dismissal by any route other than the buttons reaches here without a callback, so the
        // listener gets a cancel. The listener is then dropped.
        if (mListener != null)
        {
            // user has cancelled the creation, so publish this to the listener.
            // But only if the listener has not been called before!
            if (!mListenerCalled)
            {
                mListener.onCancelButtonClicked();
            }
            mListener = null;
        }
        super.onDestroy();
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // leave the keyboard state unchanged when the dialog shows
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        mRootView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState, R.layout.suspension_edit);
        View headerDate = mRootView.findViewById(R.id.header_date_time);
        View headerSuspensionReason = mRootView.findViewById(R.id.header_reason);
        View headerDescription = mRootView.findViewById(R.id.header_description);
        ((TextView)headerDate.findViewById(R.id.header_text)).setText(R.string.suspensionDateTime);
        ((TextView)headerSuspensionReason.findViewById(R.id.header_text)).setText(R.string.suspensionReason);
        ((TextView)headerDescription.findViewById(R.id.header_text)).setText(R.string.suspensionDescription);
        ((ImageView)headerDate.findViewById(R.id.header_icon)).setImageResource(R.drawable.ic_schedule_black);
        ((ImageView)headerSuspensionReason.findViewById(R.id.header_icon)).setImageResource(R.drawable.ic_announcement_black);
        ((ImageView)headerDescription.findViewById(R.id.header_icon)).setImageResource(R.drawable.ic_subject_black);

        mButtonCancel = (Button)mRootView.findViewById(R.id.button1);
        mButtonSave = (Button)mRootView.findViewById(R.id.button2);
        // In read-only mode the save button acts as a close button.
        mButtonSave.setText(mIsReadOnly ? R.string.buttonClose : R.string.buttonSave);
        mButtonDelete = (LinearLayout)mRootView.findViewById(R.id.button_delete);
        ((TextView)mButtonDelete.findViewById(R.id.text1)).setText(R.string.buttonDelete);
        // Delete only makes sense for an existing, editable suspension.
        mButtonDelete.setVisibility(mIsNew || mIsReadOnly ? View.GONE : View.VISIBLE);
        mRootView.findViewById(R.id.delete_divider).setVisibility(mIsNew || mIsReadOnly ? View.GONE : View.VISIBLE);

        mButtonCancel.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);
        mButtonDelete.setOnClickListener(this);

        mSwitch = (SwitchCompat)mRootView.findViewById(R.id.allDaySwitch);
        mFromDateView = (TextView)mRootView.findViewById(R.id.fromDate);
        mFromTimeView = (TextView)mRootView.findViewById(R.id.fromTime);
        mUntilDateView = (TextView)mRootView.findViewById(R.id.untilDate);
        mUntilTimeView = (TextView)mRootView.findViewById(R.id.untilTime);
        mSuspensionReasonView = (TextView) mRootView.findViewById(R.id.suspensionReason);
        mRemarkViewEdit = (EditText) mRootView.findViewById(R.id.remark_edit);
        mRemarkView = (TextView) mRootView.findViewById(R.id.remark);

        // Pickers and the reason chooser are attached only when the dialog is editable.
        if (!mIsReadOnly)
        {
            mFromDateView.setOnClickListener(getDateListener(mFromCal, TYPE_FROM));
            mFromTimeView.setOnClickListener(getTimeListener(mFromCal, TYPE_FROM));
            mUntilDateView.setOnClickListener(getDateListener(mUntilCal, TYPE_UNTIL));
            mUntilTimeView.setOnClickListener(getTimeListener(mUntilCal, TYPE_UNTIL));
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // INVISIBLE hides the time fields but keeps their space, so the layout does
                    // not shift.
                    mFromTimeView.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
                    mUntilTimeView.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
                    validateDateTimeFields();
                    if (isChecked)
                    {
                        // all day: from starts at 00:00, until ends at 23:59:59
                        resetDateTimes();
                        setDateTimeText(mFromTimeView, mFromCal, true);
                        setDateTimeText(mUntilTimeView, mUntilCal, true);
                    }
                }
            });
            mSuspensionReasonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a selectable reason list, tapping the reason does nothing.
                    if (mSuspensionReasons != null)
                    {
                        new DFBAlertDialogBuilder(getActivity()).setPreselectedPosition(mSuspensionReasons.indexOfKey(mSelectedReasonId))
                                               .setItems(mSuspensionReasons, new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       // Stores the SparseArray key, not the list position,
                                                       // as the reason id.
                                                       mSelectedReasonId = mSuspensionReasons.keyAt(which);
                                                       mSuspensionReasonView.setText(mSuspensionReasons.valueAt(which));
                                                   }
                                               })
                                               .setTitle(R.string.suspensionReason)
                                               .show();
                    }
                }
            });
        }

        // Only the dates are written here. Time texts are written by the switch listener and the
        // time picker.
        setDateTimeText(mFromDateView, mFromCal, false);
        setDateTimeText(mUntilDateView, mUntilCal, false);

        // The default is all-day. When the editable listener is registered and the switch state
        // actually changes, the listener resets the times to the full-day bounds.
        mSwitch.setChecked(true);

        if (mEvent != null)
        {
            // Uses the full reason list, so a reason that is no longer selectable still shows its
            // label.
            mSuspensionReasonView.setText(mSuspensionReasonsAll.get(mSelectedReasonId));
            mRemarkViewEdit.setText(mEvent.getRemark());
            mRemarkView.setText(mEvent.getRemark());
            // For an existing suspension the stored all-day flag replaces the default. The
            // visibility is also set directly, because the listener is absent in read-only mode.
            mSwitch.setChecked(mEvent.isAllDay());
            mFromTimeView.setVisibility(mEvent.isAllDay() ? View.INVISIBLE : View.VISIBLE);
            mUntilTimeView.setVisibility(mEvent.isAllDay() ? View.INVISIBLE : View.VISIBLE);
        }

        mRemarkViewEdit.setVisibility(mIsReadOnly ? View.GONE : View.VISIBLE);
        mRemarkView.setVisibility(mIsReadOnly ? View.VISIBLE : View.GONE);

        if (mIsReadOnly)
        {
            // Read-only mode disables every control that could change the values.
            mSwitch.setClickable(false);
            mFromDateView.setClickable(false);
            mFromTimeView.setClickable(false);
            mUntilDateView.setClickable(false);
            mUntilTimeView.setClickable(false);
            mSuspensionReasonView.setClickable(false);

            // Don't show the cancel button, as we use close instead
            mButtonCancel.setVisibility(View.GONE);
        }

        return mRootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (mIsReadOnly)
        {
            // Runs after the view exists, so mRootView can anchor the snack.
            DFBSnack.info(mRootView, R.string.errorEventReadOnly);
        }
    }


    /**
     * Captures the calendar and type for this field; the click records the type so onDateSet knows
     * which calendar to change.
     */
    private View.OnClickListener getDateListener(final Calendar date, final int type)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSelectedType = type;
                openDatePicker(date);
            }
        };
    }


    private View.OnClickListener getTimeListener(final Calendar date, final int type)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSelectedType = type;
                openTimePicker(date);
            }
        };
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Cancel marks the listener as called, so onDestroy does not report a second cancel after
        // dismiss.
        if (id == R.id.button1)
        {
            if (mListener != null)
            {
                mListenerCalled = true;
                mListener.onCancelButtonClicked();
            }
            dismiss();
        }
        else if (id == R.id.button2)
        {
            if (!mIsReadOnly)
            {
                DFBAlertDialogBuilder dialogBuilder = new DFBAlertDialogBuilder(getActivity());

                // The checks run in order, until-before-from first and then the reason. Each one
                // keeps the dialog open.
                if (mUntilBeforeFrom)
                {
                    dialogBuilder.showInfo(R.string.errorDateUntilBeforeFrom);
                    return;
                }

                if (mSelectedReasonId == -1)
                {
                    dialogBuilder.showInfo(R.string.errorChooseSuspensionReason);
                    return;
                }

                if ((mListener != null) && !mIsReadOnly)
                {
                    mListenerCalled = true;
                    mListener.onSaveButtonClicked(getSuspension());
                }
            }
            // In read-only mode no listener runs before dismiss, so onDestroy reports a cancel.
            dismiss();
        }
        else if (id == R.id.button_delete)
        {
            // Delete needs an existing suspension. The listener is called only from the confirm
            // button, and cancelling the confirmation leaves this dialog open.
            if ((mListener != null) && (mEvent != null))
            {
                DFBAlertDialogBuilder dialogBuilder = new DFBAlertDialogBuilder(getActivity());
                dialogBuilder.setNegativeButton()
                             .setPositiveButton(new DialogInterface.OnClickListener()
                             {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which)
                                 {
                                     mListenerCalled = true;
                                     mListener.onDeleteButtonClicked(mEvent);
                                     dismiss();
                                 }
                             }).showInfo(R.string.suspensionRemoveQuestion);
            }
        }
    }


    private SuspensionPeriodVo getSuspension()
    {
        // The passed-in suspension is reused, so saving writes the edits into that same object.
        if (mEvent == null)
            mEvent = new SuspensionPeriodVo();

        mEvent.setAllDay(mSwitch.isChecked());
        // Times are rendered even for all-day suspensions; with the switch on they are the
        // full-day bounds.
        mEvent.setValidFromDate(DateHandler.renderDateToIso(mFromCal.getTime()));
        mEvent.setValidFromTime(DateHandler.renderTimeToIso(mFromCal.getTime()));
        mEvent.setValidUntilDate(DateHandler.renderDateToIso(mUntilCal.getTime()));
        mEvent.setValidUntilTime(DateHandler.renderTimeToIso(mUntilCal.getTime()));
        mEvent.setSuspensionReasonId(mSelectedReasonId);
        mEvent.setRemark(mRemarkViewEdit.getText().toString().trim());
        return mEvent;
    }


    private void setDateTimeText(TextView v, Calendar cal, boolean isTime)
    {
        Date date = new Date();
        date.setTime(cal.getTimeInMillis());
        if (isTime)
            v.setText(DateHandler.renderTime(date));
        else
            v.setText(DateHandler.renderDateLong(date));
    }


    private void openDatePicker(Calendar cal)
    {
        // With no calendar the picker starts at today; the time picker falls back to the from
        // calendar.
        if (cal == null)
            cal = Calendar.getInstance();
        DatePickerDialog dlg = new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dlg.show();
    }


    private void openTimePicker(Calendar cal)
    {
        if (cal == null)
            cal = mFromCal;
        TimePickerDialog dlg = new TimePickerDialog(getActivity(), this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                                                    DateFormat.is24HourFormat(getActivity()));
        dlg.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // Ignores results when no field has been selected.
        if (mSelectedType == TYPE_NONE)
            return;
        if (mSelectedType == TYPE_FROM)
        {
            // Moving the from date moves until by the same number of days, keeping the span.
            // Example: from 10 March, until 12 March; picking 15 March gives diffDay 5, so until
            // becomes 17 March.
            long fromBefore = mFromCal.getTimeInMillis();

            mFromCal.set(year, month, day);
            setDateTimeText(mFromDateView, mFromCal, false);
            // Dividing by a day's milliseconds and rounding tolerates days that are not exactly 24
            // hours; a 23-hour shift gives 0.958, which rounds to 1 day.
            int diffDay = (int)Math.round((mFromCal.getTimeInMillis() - fromBefore) / 86400000.0);
            mUntilCal.add(Calendar.DAY_OF_MONTH, diffDay);
            setDateTimeText(mUntilDateView, mUntilCal, false);
            validateDateTimeFields();
        }
        else
        {
            // Changing the until date alone never moves from. validateDateTimeFields flags an
            // until that falls before from.
            mUntilCal.set(year, month, day);
            setDateTimeText(mUntilDateView, mUntilCal, false);
            validateDateTimeFields();
        }
    }


    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        if (mSelectedType == TYPE_NONE)
            return;
        if (mSelectedType == TYPE_FROM)
        {
            int diffHour   = hourOfDay - mFromCal.get(Calendar.HOUR_OF_DAY);
            int diffMin    = minute    - mFromCal.get(Calendar.MINUTE);
            mFromCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mFromCal.set(Calendar.MINUTE, minute);
            setDateTimeText(mFromTimeView, mFromCal, true);

            // For a new suspension, until takes from's time on until's own date plus two hours.
            // With from at 22:30 that gives 00:30 on the next day, and add rolls the date over.
            // Existing suspensions keep their until time.
            if (mIsNew)
            {
                mUntilCal.set(Calendar.HOUR_OF_DAY, mFromCal.get(Calendar.HOUR_OF_DAY));
                mUntilCal.set(Calendar.MINUTE, mFromCal.get(Calendar.MINUTE));
                mUntilCal.add(Calendar.HOUR_OF_DAY, 2);
            }
            setDateTimeText(mUntilDateView, mUntilCal, false);
            setDateTimeText(mUntilTimeView, mUntilCal, true);
            validateDateTimeFields();
        }
        else
        {
            mUntilCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mUntilCal.set(Calendar.MINUTE, minute);
            setDateTimeText(mUntilTimeView, mUntilCal, true);
            validateDateTimeFields();
        }
    }

    private void validateDateTimeFields()
    {
        // Compares full instants. Only the from fields turn red, and they return to black once the
        // order is valid.
        mUntilBeforeFrom = mUntilCal.getTimeInMillis() < mFromCal.getTimeInMillis();
        if (mUntilBeforeFrom)
        {
            mFromDateView.setTextColor(Color.RED);
            mFromTimeView.setTextColor(Color.RED);
        }
        else
        {
            mFromDateView.setTextColor(Color.BLACK);
            mFromTimeView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Interface for the holding party so both button and canceled dialog
     * get handled.
     */
    public interface OnFinishedDialogListener
    {
        /**
         * The holder receives delete, save or cancel. mListenerCalled keeps onDestroy from adding
         * a cancel after any of these has been sent.
         */
        void onDeleteButtonClicked(SuspensionPeriodVo period);
        void onSaveButtonClicked(SuspensionPeriodVo period);
        void onCancelButtonClicked();
    }

}
