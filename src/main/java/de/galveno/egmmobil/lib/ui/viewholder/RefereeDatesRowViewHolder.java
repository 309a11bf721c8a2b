/*
 * Shows one referee suspension period: the start day, month and weekday, the time span or an
 * all-day label, a day count, the remark and reason text, and an add-to-calendar button.
 * Util.concatStrings joins each date with its time, and DateHandler parses the result as an ISO
 * date-time. Reason texts come from the SparseArray given to the constructor, keyed by suspension
 * reason id. Each bind replaces the button listener, which captures the current period, so a
 * recycled row adds the event for the period it now shows.
 */
package de.galveno.egmmobil.lib.ui.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.util.DFBActionHelper;
import de.galveno.egmmobil.lib.util.DateHandler;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.SuspensionPeriodVo;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RefereeDatesRowViewHolder extends RecyclerView.ViewHolder {

	public final View rowButton;
	public final TextView day;
	public final TextView month;
	public final TextView weekday;
	public final TextView validTime;
	public final TextView duration;
	public final TextView reason;
	public final TextView description;
	public final ImageView button;
	/**
	 * May be null; bind and the click handler then leave the reason empty. The holder keeps the
	 * reference that was passed in.
	 */
	public final SparseArray<String> suspensionReasons;


	public RefereeDatesRowViewHolder( View itemView, SparseArray<String> _suspensionReasons) {
		super(itemView);
		rowButton = itemView.findViewById(R.id.content);
		day = (TextView)itemView.findViewById(R.id.fromDay);
		month = (TextView)itemView.findViewById(R.id.fromMonth);
		weekday = (TextView)itemView.findViewById(R.id.fromWeekday);
		validTime = (TextView)itemView.findViewById(R.id.validTime);
		duration = (TextView)itemView.findViewById(R.id.duration);
		reason =(TextView)itemView.findViewById(R.id.reason);
		description =(TextView)itemView.findViewById(R.id.description);
		button = (ImageView)itemView.findViewById(R.id.icon_add);
		suspensionReasons = _suspensionReasons;
	}

	public void bind( Context mContext, int position, final SuspensionPeriodVo suspensionPeriodVo) {

		String day_text = "";
		String month_text = "";
		String weekday_text = "";
		String timespan_text = "";
		final String dateTimeFrom = Util.concatStrings( suspensionPeriodVo.getValidFromDate(), suspensionPeriodVo.getValidFromTime());
		final String dateTimeUntil = Util.concatStrings( suspensionPeriodVo.getValidUntilDate(), suspensionPeriodVo.getValidUntilTime());
		// If either date fails to parse, all four texts stay "", so the day, month and weekday
		// views and the time span come out blank.
		try {
			final Date from_date = DateHandler.parseIsoDateTime(dateTimeFrom);
			final Date until_date = DateHandler.parseIsoDateTime(dateTimeUntil);
			Calendar fProxy = Calendar.getInstance();
			fProxy.setTime( from_date );
			Calendar uProxy = Calendar.getInstance();
			uProxy.setTime( until_date );

			// These formats use the default locale: %td is the two-digit day, such as "05"; %tb
			// and %ta are the short month and weekday names; %tR is 24-hour time, as in "08:00 -
			// 17:30".
			day_text = String.format(Locale.getDefault(), "%td", from_date);
			month_text = String.format(Locale.getDefault(), "%tb", from_date);
			weekday_text = String.format(Locale.getDefault(), "%ta", from_date);
			timespan_text= String.format(Locale.getDefault(), "%tR - %tR", from_date, until_date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		day.setText(day_text);
		month.setText(month_text);
		weekday.setText(weekday_text);

		if(suspensionPeriodVo.isAllDay()){
			validTime.setText(R.string.allDay);
		} else {
			validTime.setText(timespan_text);
		}

		// One is added to the value DateHandler returns, so a result of 0 shows as 1. The same
		// number selects the plural form and fills its placeholder.
		int months = DateHandler.getDateDurationFromIso(dateTimeFrom,dateTimeUntil)+1;
		duration.setText(mContext.getResources().getQuantityString(R.plurals.dayDuration, months, months));

		String remark = suspensionPeriodVo.getRemark();
		// A null or empty remark is shown as "".
		description.setText((TextUtils.isEmpty(remark)) ? "" : remark);

		final int suspensionReasonId = suspensionPeriodVo.getSuspensionReasonId();
		String reasonString = "";
		// SparseArray.get returns null for an id with no entry, so an unknown reason id yields
		// null rather than "".
		if (suspensionReasons != null) reasonString = suspensionReasons.get(suspensionReasonId);
		reason.setText(reasonString);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dates are parsed again at click time. If parsing fails, no event is added.
				Calendar startTime = Calendar.getInstance();
				long timeStart = 0;
				long timeEnd = 0;

				try {
					// One Calendar serves both conversions; the start millis must be read before
					// the second setTime overwrites it.
					startTime.setTime(DateHandler.parseIsoDateTime(dateTimeFrom));
					timeStart = startTime.getTimeInMillis();
					startTime.setTime(DateHandler.parseIsoDateTime(dateTimeUntil));
					timeEnd = startTime.getTimeInMillis();
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}
				String reasonTitle = null;
				if (suspensionReasons != null) reasonTitle = suspensionReasons.get(suspensionPeriodVo.getSuspensionReasonId());
				// A missing reason becomes "", so the formatted calendar title never contains the
				// word null.
				if (reasonTitle == null) reasonTitle = "";
				// The calendar entry gets the all-day flag and the raw remark, which may be null;
				// the display above replaces null with "".
				DFBActionHelper.addEvent(mContext,
						mContext.getString(R.string.suspensionCalTitle, reasonTitle),
						timeStart, timeEnd, suspensionPeriodVo.isAllDay(), suspensionPeriodVo.getRemark());
			}
		});
	}
}
