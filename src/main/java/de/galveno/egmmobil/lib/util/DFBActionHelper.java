/*
 * Builds platform intents to dial, compose mail, add a calendar event, show a map location or open
 * a URL, and starts each one with the given context. When no app can handle an intent, the
 * ActivityNotFoundException becomes an error dialog that shows a string resource. Public overloads
 * fill in defaults and pass everything to one worker per action. Map and URL calls share openURI,
 * which tries a first URI and then a second one before it reports an error. Adding an event whose
 * start is in the past first asks the user, then runs again with the date check switched off.
 */
package de.galveno.egmmobil.lib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import de.galveno.egmmobil.lib.R;

public class DFBActionHelper {

  /**
   * Selects the prefix in parseMapUri: a geo: URI for installed map apps, or an http map URL as
   * the browser fallback.
   */
  private static final int MAP_TYPE_LOCAL = 0;
  private static final int MAP_TYPE_WEB = 1;
  /**
   * These are string resource ids passed to showError, not message text.
   */
  private static final int ERR_NO_DIALER_APP_FOUND = R.string.errorNoDialerAppFound;
  private static final int ERR_NO_EMAIL_APP_FOUND = R.string.errorNoEMailAppFound;
  private static final int ERR_NO_CAL_APP_FOUND = R.string.errorCantAddCalEvent;
  private static final int ERR_NO_MAP_APP_FOUND = R.string.errorNoMapsInstalled;
  private static final int ERR_NO_BROWSER_FOUND = R.string.errorNoBrowserInstalled;
  private static final int ERR_COMMON_ERROR = R.string.errorCommonError;

  public static void openDialer(Context context) {
    openDialer(context, null);
  }

  public static void openDialer(Context context, String number) {
    Util.requireNonNull(context);
    Intent intent = new Intent(Intent.ACTION_DIAL);
    // With a null number the dialer opens empty. Otherwise the number is sent as tel: data, so
    // "0301234" becomes tel:0301234.
    if (number != null) {
      String s = "tel:" + number;
      intent = new Intent(Intent.ACTION_DIAL, Uri.parse(s));
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      new DFBAlertDialogBuilder(context).showError(ERR_NO_DIALER_APP_FOUND);
    }
  }

  public static void openMail(Context context, String mailTo, String subject) {
    openMail(context, new String[]{mailTo}, null, null, subject);
  }

  public static void openMail(Context context, String[] mailTo, String[] mailCC, String[] mailBCC) {
    openMail(context, mailTo, mailCC, mailBCC, null);
  }

  public static void openMail(Context context, String[] mailTo, String[] mailCC, String[] mailBCC, String subject) {
    Util.requireNonNull(context);
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    // The mailto: data has no address, so only apps that handle that scheme are offered; the
    // recipients go in extras. EXTRA_EMAIL is always set, even when mailTo is null, while CC and
    // BCC are added only when they are non-empty.
    intent.setData(Uri.parse("mailto:"));

    intent.putExtra(Intent.EXTRA_EMAIL, mailTo);
    if (mailCC != null && mailCC.length > 0) {
      intent.putExtra(Intent.EXTRA_CC, mailCC);
    }
    if (mailBCC != null && mailBCC.length > 0) {
      intent.putExtra(Intent.EXTRA_BCC, mailBCC);
    }
    if (!TextUtils.isEmpty(subject)) {
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    }

    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      new DFBAlertDialogBuilder(context).showError(ERR_NO_EMAIL_APP_FOUND);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void addEvent(Context context, String title, long begin, long end, boolean allDay, String description) {
    addEvent(context, title, begin, end, allDay, description, null);
  }

  public static void addEvent(Context context, String title, long begin, boolean allDay, String eventLocation) {
    // This overload passes end 0 and a null description, so the intent carries neither an end time
    // nor a description extra.
    addEvent(context, title, begin, 0, allDay, null, eventLocation);
  }

  public static void addEvent(Context context, String title, long begin, long end, boolean allDay, String description, String eventLocation) {
    addEventIntern(context, title, begin, end, allDay, description, eventLocation, true);
  }

  private static void addEventIntern(final Context context, final String title, final long begin, final long end, final boolean allDay, final String description, final String eventLocation, boolean shouldCheckDatePast) {
    Util.requireNonNull(context);

    // When begin is in the past and the check is on, a confirm dialog is shown and this pass
    // returns. The positive button calls this method again with shouldCheckDatePast false, so the
    // second pass skips the dialog and builds the intent.
    if (shouldCheckDatePast && DateHandler.isInPast(begin)) {
      DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(context);

      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          addEventIntern(context, title, begin, end, allDay, description, eventLocation, false);
        }
      };

      builder
          .setNegativeButton()
          .setPositiveButton(listener)
          .show(R.string.dialogMessageDateInPast);

      return;
    }

    Intent intent = new Intent(Intent.ACTION_EDIT);

    // ACTION_EDIT with the calendar event type opens a prefilled event editor rather than
    // inserting the event directly.
    intent.setType("vnd.android.cursor.item/event");

    if (title != null) {
      intent.putExtra(CalendarContract.Events.TITLE, title);
    }

    if (!TextUtils.isEmpty(description)) {
      intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
    }
    // A value of 0 means "not set" for both begin and end, so epoch zero itself can never be
    // passed as a time.
    if (begin != 0) {
      intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
    }
    if (end != 0) {
      intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
    }
    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
    if (!TextUtils.isEmpty(eventLocation)) {
      intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
    }

    try {

      context.startActivity(intent);

    } catch (ActivityNotFoundException e) {
      new DFBAlertDialogBuilder(context).showError(ERR_NO_CAL_APP_FOUND);
    }
  }

  public static void openMap(Context context, String query) {
    // An empty title adds no label, and the zoom of -1 passed in the next overload means no zoom
    // parameter.
    openMap(context, query, "");
  }

  public static void openMap(Context context, String query, String title) {
    openMap(context, query, title, -1);
  }

  public static void openMap(Context context, String query, String title, int zoom) {
    Util.requireNonNull(context);

    Uri localUri;
    Uri webUri;
    try {
      // Both URIs are built before any intent starts. If either throws, the common error is shown
      // and nothing is opened.
      localUri = parseMapUri(query, title, MAP_TYPE_LOCAL);
      webUri = parseMapUri(query, title, MAP_TYPE_WEB);
    } catch (Exception e) {
      new DFBAlertDialogBuilder(context).showError(ERR_COMMON_ERROR);
      return;
    }
    openMap(context, localUri, webUri, zoom);
  }

  public static void openMap(Context context, String lat, String lng, String title) {
    openMap(context, lat, lng, title, -1);
  }

  public static void openMap(Context context, String lat, String lng, String title, int zoom) {
    Util.requireNonNull(context);

    Uri localUri;
    Uri webUri;
    try {
      // Latitude and longitude are joined with a comma, which parseMapUri leaves unencoded, so
      // "52.5" and "13.4" give geo:0,0?q=52.5,13.4.
      localUri = parseMapUri(lat + "," + lng, title, MAP_TYPE_LOCAL);
      webUri = parseMapUri(lat + "," + lng, title, MAP_TYPE_WEB);
    } catch (Exception e) {
      new DFBAlertDialogBuilder(context).showError(ERR_COMMON_ERROR);
      return;
    }
    openMap(context, localUri, webUri, zoom);
  }

  private static Uri parseMapUri(String query, String title, int mapType) {
    StringBuilder strBuilder = new StringBuilder();
    // The query is encoded with the comma kept as is, and the title is added in parentheses
    // directly after it. For example, query "Main St 1" with title "Arena" gives
    // geo:0,0?q=Main%20St%201(Arena) for the local type.
    strBuilder
        .append((mapType == MAP_TYPE_LOCAL ? "geo:0,0?q=" : "http://maps.google.com/maps?q="))
        .append(Uri.encode(query, ","));

    if (!TextUtils.isEmpty(title)) {
      strBuilder.append("(").append(Uri.encode(title)).append(")");
    }

    return Uri.parse(strBuilder.toString());
  }

  private static void openMap(Context context, Uri localMapUri, Uri webMapUri, int zoom) {
    Util.requireNonNull(context);
    // e.g. geo:47.6,-122.3?z=11
    if (zoom > -1) {
      localMapUri = localMapUri.buildUpon().appendQueryParameter("z", Integer.toString(zoom)).build();
      webMapUri = webMapUri.buildUpon().appendQueryParameter("z", Integer.toString(zoom)).build();
    }

    Log.d("dfbnetmobil", "openMap: localUri -> " + localMapUri + ", webUri -> " + webMapUri);

    openURI(context, localMapUri, webMapUri, ERR_NO_MAP_APP_FOUND);
  }

  public static void openURI(Context context, String uri) {
    // A string that URLUtil rejects is ignored silently, with no dialog.
    if (URLUtil.isValidUrl(uri)) {
      openURI(context, Uri.parse(uri));
    }
  }

  public static void openURI(Context context, Uri uri) {
    Log.d("dfbnetmobil", "openURI: " + uri);

    // The same URI is passed as both local and web URI, so the fallback retries the same intent
    // and then shows the no-browser error.
    openURI(context, uri, uri, ERR_NO_BROWSER_FOUND);
  }

  private static void openURI(Context context, Uri localUri, Uri webUri, int errMsg) {
    Util.requireNonNull(context);
    Intent intent = new Intent(Intent.ACTION_VIEW, localUri);

    try {

      context.startActivity(intent);

    } catch (ActivityNotFoundException e) {

      // Only ActivityNotFoundException triggers the fallback; any other exception from
      // startActivity propagates to the caller.
      openWebUri(context, webUri, errMsg);
    }
  }

  private static void openWebUri(Context context, Uri webUri, int errMsg) {
    Util.requireNonNull(context);
    Intent intent = new Intent(Intent.ACTION_VIEW, webUri);

    try {

      context.startActivity(intent);

    } catch (ActivityNotFoundException e) {
      // The caller chooses errMsg, so a map request reports a missing map app and a plain URL
      // reports a missing browser.
      new DFBAlertDialogBuilder(context).showError(errMsg);
    }
  }

}
