/*
 * Turns an integer code into an alert banner drawn over an activity. A caller first hands an
 * activity to setActivity, which keeps it in a static weak reference shared across the process.
 * Later calls to the static showError read that reference, pick a string resource by code, format
 * the code into it and show an AppMsg alert pinned to the top of the screen. Codes with no
 * matching case, and calls made after the activity is gone, show nothing. getInstance lazily
 * creates one shared instance, though showError and setActivity are static and work without it.
 */
package id.pelvetia.com.adapter;

import android.app.Activity;
import android.view.Gravity;

import java.lang.ref.WeakReference;

import com.devspark.appmsg.AppMsg;

import id.pelvetia.com.R;

public class ErrorMessenger {
    private static final int TIMEOUT_MS = 4000;
    /**
     * Volatile so that a thread seeing a non-null value at the unlocked first check in getInstance
     * also sees a fully constructed object; the double-checked locking there depends on this.
     */
    private static volatile ErrorMessenger instance;
    /**
     * Shared by every showError call until setActivity replaces it. The activity is not kept
     * alive by this reference once it goes away.
     */
    private static transient WeakReference<Activity> activityRef;

    /**
     * Double-checked locking: the unlocked check keeps later calls lock-free once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ErrorMessenger getInstance() {
        if (instance == null) {
            synchronized (ErrorMessenger.class) {
                if (instance == null) {
                    instance = new ErrorMessenger();
                }
            }
        }
        return instance;
    }

    /**
     * This must run before showError, because showError reads resources from this activity and
     * shows nothing without one. It returns the instance field, which stays null until getInstance
     * has run once.
     */
    public static ErrorMessenger setActivity(Activity activity) {
        // Each call replaces the previous reference outright, so only the most recently set
        // activity gets banners; passing null yields a reference whose get returns null, which
        // turns showError into a no-op.
        ErrorMessenger.activityRef = new WeakReference<Activity>(activity);
        return instance;
    }

    /**
     * Runs one switch over the code, and every handled case builds the same kind of banner,
     * differing only in the string resource. The code is passed as the single format argument, so
     * a resource with one %d gets it substituted: code 12 with "Error %d" shows "Error 12". A
     * string with no specifier is shown unchanged because String.format ignores extra arguments. A
     * specifier that cannot take an Integer, such as %f, throws IllegalFormatConversionException.
     */
    public static void showError(int code) {
        // Reads the weak reference once into a local so the activity cannot be cleared between the
        // null check and its uses below; the static field itself is null until setActivity has
        // run.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return;
        }
        switch (code) {
            // Code 1 uses error_code_1. This branch shows the steps every case repeats:
            // STYLE_ALERT gives the alert look, top gravity places the banner at the top of the
            // activity, and LENGTH_LONG keeps it up for the library's long duration.
            case 1:
                AppMsg mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_1),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                // Gravity and duration are set before show so they are already in place when the
                // banner appears.
                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                // Each case ends in break; dropping one would fall through and show a second
                // banner built from the next case's resource.
                break;
            // Negative codes -1 to -4 map to error_nega1 to error_nega4; for -1 the argument is
            // the Integer -1, so %d renders it with its minus sign.
            case -1:
                // mError is declared in the code 1 branch and reassigned here, because all cases
                // of one switch share a single scope and declaring it again would not compile.
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_nega1),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code -2 reads error_nega2; a %s specifier would also show -2, since Integer's string
            // form keeps the sign.
            case -2:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_nega2),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code -3 reads error_nega3 and formats it with -3.
            case -3:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_nega3),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code -4 is the last of the contiguous negative run; -5 has no case.
            case -4:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_nega4),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code -101 is the only negative code outside -1 to -4; values such as -5 or -100
            // reach the default branch and show nothing.
            case -101:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_nega101),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Positive codes resume at 3; code 2 has no case, so showError(2) falls to default and
            // no banner appears.
            case 3:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_3),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 4 reads error_code_4; since the id comes from R.string, a resource missing from
            // the project stops the build rather than failing here.
            case 4:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_4),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 5 formats error_code_5 with 5; if that string held two specifiers,
            // String.format would throw MissingFormatArgumentException, as only one argument is
            // passed.
            case 5:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_5),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 6 uses error_code_6; the lookup goes through the stored activity's resources,
            // so the text follows that activity's locale and configuration.
            case 6:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_6),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 7 shows error_code_7 formatted with 7.
            case 7:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_7),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 8 builds a new AppMsg on every call, so two showError(8) calls in a row produce
            // two separate banners rather than one reused message.
            case 8:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_8),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 9: with a string such as "Error %d" the banner reads "Error 9"; the code is the
            // only part that varies.
            case 9:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_9),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 10 reads error_code10, spelled without the underscore the neighbouring cases
            // use, so a search for error_code_10 will not find this reference.
            case 10:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code10),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 11 uses error_code_11 and formats it with 11.
            case 11:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_11),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 12 passes the int through autoboxing as an Integer; a %s specifier shows 12
            // just as %d would.
            case 12:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_12),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 13 maps to error_code_13; the resource id is fixed here, so changing the text a
            // code shows means editing this case, not the caller.
            case 13:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_13),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 14 shows error_code_14 with 14; if the activity has been collected since
            // setActivity, the early return fires and this case is never reached.
            case 14:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_14),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 15 gets the same alert style as every other code; the switch offers no per-code
            // style.
            case 15:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_15),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 16 uses error_code_16; a %% in that string survives formatting as a single
            // percent sign.
            case 16:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_16),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 17 selects error_code_17; String.format uses the default locale, so the digits
            // of 17 are localized when that locale uses other numerals.
            case 17:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_17),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 18 reads error_code_18; showError returns nothing, so a caller gets no signal
            // that this banner was shown.
            case 18:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_18),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 19 uses error_code_19; each handled code from 3 to 48 maps to the resource with
            // the same number in its name, apart from 10.
            case 19:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_19),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 20 formats error_code_20; this works without getInstance because showError
            // touches only the static activity reference.
            case 20:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_20),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 21: getString returns the raw resource text, and the format step then
            // substitutes 21 into it.
            case 21:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_21),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 22 looks up error_code_22; a specifier such as %05d would render the code as
            // 00022.
            case 22:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_22),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 23 uses error_code_23; with %x the code would appear as 17, its hexadecimal
            // form.
            case 23:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_23),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 24 maps to error_code_24; cases are matched by value, so their order in the
            // switch has no effect on which one runs.
            case 24:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_24),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 25 shows error_code_25; an indexed specifier such as %1$d also picks up 25,
            // since it is the first and only argument.
            case 25:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_25),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 26 reads error_code_26; a specifier %2$d would throw, because no second
            // argument is passed.
            case 26:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_26),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 27 formats error_code_27 with 27 and shows it at the top of the activity's
            // window.
            case 27:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_27),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 28 uses error_code_28; a new code needs its own case and resource here, or it
            // falls to default.
            case 28:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_28),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 29 selects error_code_29; the banner stays for the library's long duration,
            // which is the same for every code.
            case 29:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_29),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 30 maps to error_code_30; a width specifier such as %4d pads it to two spaces
            // followed by 30.
            case 30:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_30),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            case 31:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_31),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 32 uses error_code_32; a %s specifier prints 32, the same as Integer.toString.
            case 32:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_32),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            case 33:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_33),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 34 shows error_code_34; %o would render it as 42, its octal form.
            case 34:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_34),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 35 uses error_code_35; if that string has no specifier, it is shown as written
            // and 35 is silently dropped.
            case 35:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_35),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 36 maps to error_code_36; %+d would render it as +36.
            case 36:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_36),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 37 builds, configures and shows the banner in one pass and keeps no reference
            // to it afterwards.
            case 37:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_37),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 38 reads error_code_38; mError is reassigned here and is not used again after
            // show.
            case 38:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_38),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 39 shows error_code_39; the same string id yields different text in another
            // locale, but the number stays 39.
            case 39:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_39),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 40 maps to error_code_40; %-4d would left-align it as 40 followed by two
            // spaces.
            case 40:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_40),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            case 41:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_41),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 42 formats error_code_42; %,d adds no grouping separator because 42 has only
            // two digits.
            case 42:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_42),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            case 43:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_43),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 44 uses error_code_44; %e would throw IllegalFormatConversionException because
            // an Integer is not a floating-point argument.
            case 44:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_44),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            case 45:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_45),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            case 46:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_46),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            case 47:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_47),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 48 ends the contiguous run that starts at 3; codes 49 through 89 have no case
            // and show nothing.
            case 48:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_48),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Codes 90 and 91 form a separate pair after that gap.
            case 90:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_90),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 91 reads error_code91, without the underscore, like the code 10 case.
            case 91:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code91),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Code 401 is the largest handled code; 92 to 400, and anything above 401, go to
            // default.
            case 401:
                mError = AppMsg.makeText(activity, String.format(activity.getResources().getString(R.string.error_code_401),code),
                        AppMsg.STYLE_ALERT);
                mError.setLayoutGravity(Gravity.TOP);

                mError.setDuration(AppMsg.LENGTH_LONG);
                mError.show();
                break;
            // Unlisted codes are ignored silently, with no banner, log or exception, so the caller
            // cannot tell from here whether anything was shown.
            default:
                break;
        }

    }
}
