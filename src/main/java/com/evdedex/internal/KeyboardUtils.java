/*
 * Static helpers used across the app's screens: blank-text checks, string joining and splitting,
 * card brand to code mapping, showing the user's points, building a Base64 nonce from the global
 * SDK state, toggling a password field from its right-hand icon, small styling and unit helpers,
 * and an HMAC-SHA512 signer. Many methods read or write the static AppBase.sdkState and
 * AppBase.pushState or use the AppBase application instance's resources, so AppBase must be set up
 * before they run. The points path either formats the cached pushState value at once or fetches
 * fresh points and formats them in the service callback.
 */
package com.evdedex.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.prilevan.visareward.Activity.MainActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.EditTextFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class KeyboardUtils {

    /**
     * Method that validate if an String value is not null, not empty and not blanks.
     *
     * @param t Variable to validate
     * @return Flag to know the result.
     */
    public static boolean isNotEmpty(Object t) {
        // Null, "" and whitespace-only text such as "   " give false, while " a " gives true; any
        // object is judged by its toString().
        return (t != null && !t.toString().isEmpty() && !t.toString().trim().isEmpty()) ? true : false;
    }

    /**
     * Turns null or whitespace-only values into "" so they never print as "null" in the nonce
     * text; non-blank values come back unchanged, surrounding spaces included.
     */
    private static String emptyIfBlank(String value) {
        return isNotEmpty(value) ? value : "";
    }

    /**
     * Concatenates indices 0 to 6 in order and skips null or blank entries. The array must hold at
     * least seven elements or indexing throws ArrayIndexOutOfBoundsException, and any entries past
     * index 6 are ignored. Example: {"a", null, " ", "b", "c", "", "d"} gives "abcd".
     */
    public static String joinParts(String[] _json_value) {
        String customVar = "";
        for (int contJson = 0; contJson < 7; contJson++) {
            String valueToJoin = _json_value[contJson];
            if (isNotEmpty(valueToJoin)) {
                customVar += valueToJoin;
            }
        }
        return customVar;
    }

    /**
     * Method that sets the user points text.
     *
     * @param txt  Variable of the actual Text View
     * @param c    Variable of the context
     * @param flag Whether the points are loaded from the service first.
     */
    public static void setPointsText(TextViewFont txt, Context c, boolean flag) {
        // true defers to the service fetch, which fills the text later from its callback; false
        // formats the points already cached in AppBase.pushState.
        if (flag) {
            loadPointsText(txt, c);
        } else {
            String str_points_disp = c.getString(R.string.your_points);
            // points is held as text and parsed with Integer.parseInt, so a non-numeric or null
            // value throws NumberFormatException here; the locale-formatted number fills the
            // your_points format string, which is rendered as HTML.
            txt.setText(Html.fromHtml(String.format(str_points_disp, NumberFormatter.format(Locale.getDefault(), Integer.parseInt(AppBase.pushState.points)))));
        }
    }

    /**
     * Method that help to load the current user points.
     *
     * @param txt Variable of the actual Text View
     * @param c   Variable of the context
     */
    private static void loadPointsText(final TextViewFont txt, final Context c) {
        // The format string is read before the async call so the callback can use it through the
        // captured final variable.
        final String str_points = c.getString(R.string.your_points);
        PointsService ofsp = new PointsService(c, AppBase.sdkState.bin);
        ofsp.showProgress = false;
        // The request carries the email, bin and auth token copied from AppBase.sdkState.
        PointsInfo vpw = new PointsInfo();
        vpw.email = AppBase.sdkState.email;
        vpw.bin = AppBase.sdkState.bin;
        vpw.token = AppBase.sdkState.authToken;

        try {
            ofsp.fetchPoints(vpw, new ResponseCallback() {
                @Override
                @SuppressLint("StringFormatInvalid")
                public void onSuccess(Object res) {
                    // The response replaces AppBase.pushState as a whole, so later calls to
                    // setPointsText with flag false show this value without fetching.
                    AppBase.pushState = (PointsInfo) res;
                    txt.setText(Html.fromHtml(String.format(str_points, NumberFormatter.format(Locale.getDefault(), Integer.parseInt(AppBase.pushState.points)))));
                }

                @Override
                public void onError(TaskResult taskResult) {
                    // On error the existing pushState object is kept but its points become "0", so
                    // the view shows 0 and a later parse of the cached value succeeds.
                    AppBase.pushState.points = "0";
                    txt.setText(Html.fromHtml(String.format(str_points, NumberFormatter.format(Locale.getDefault(), Integer.parseInt(AppBase.pushState.points)))));
                }
            });

        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Method that get the card type.
     *
     * @param card_type Variable of the card type.
     * @return card type code in String format.
     */
    public static String cardTypeCode(String card_type) {
        // Matching is exact and case-sensitive, so "Visa" or "MASTERCARD" gives "invalid", while
        // "American Express" gives "003". A null argument throws NullPointerException, because a
        // switch on a String calls its hashCode.
        String str = "invalid";
        switch (card_type) {
            case "VISA":
                str = "001";
                break;
            case "MasterCard":
                str = "002";
                break;
            case "American Express":
                str = "003";
                break;
            case "DinersClub":
                str = "004";
                break;
            case "Discover":
                str = "005";
                break;
            case "JCB":
                str = "006";
                break;
        }
        return str;
    }

    /**
     * Blank sdkState fields go in as empty text and zipCode is always empty. The block is
     * Base64-encoded on one line (a URL holds no line breaks) and prefixed with "&nonce=".
     */
    public static String buildNonce() {
        // The card type is the token of identificationType and stays null when that object is
        // missing; emptyIfBlank then turns it into empty text.
        String cardType = AppBase.sdkState.identificationType == null ? null : AppBase.sdkState.identificationType.token;
        String pan = AppBase.sdkState.identificationNumber;

        // The whole template, including its blank lines and spacing, goes into the encoded bytes,
        // so any change to its layout changes the resulting nonce.
        String json = "{\n" +
                "\n" +
                "    \"identification\": {\n" +
                "\n" +
                "        \"type\" : '" + emptyIfBlank(cardType) + "',\n" +
                "\n" +
                "        \"number\" : '" + emptyIfBlank(pan) + "',\n" +
                "\n" +
                "    },\n" +
                "\n" +
                "    \"accountId\" : '" + emptyIfBlank(AppBase.sdkState.accountId) + "',  \n" +
                "\n" +
                "    \"firstName\" : '" + emptyIfBlank(AppBase.sdkState.firstName) + "',\n" +
                "\n" +
                "    \"middleName\" : '" + emptyIfBlank(AppBase.sdkState.middleName) + "',\n" +
                "\n" +
                "    \"lastName1\" : '" + emptyIfBlank(AppBase.sdkState.lastName) + "',\n" +
				"\n" +
				"    \"lastName2\" : '" + emptyIfBlank(AppBase.sdkState.secondLastName) + "',\n" +
                "\n" +
                "    \"emailAddress\" : '" + emptyIfBlank(AppBase.sdkState.email) + "',\n" +
                "\n" +
                "    \"streetAddress\" : '" + emptyIfBlank(AppBase.sdkState.streetAddress) + "',\n" +
                "\n" +
                "    \"phoneNumber\" : '" + emptyIfBlank(AppBase.sdkState.phoneNumber) + "',\n" +
                "\n" +
                "    \"cellphoneNumber\" : '" + emptyIfBlank(AppBase.sdkState.cellphoneNumber) + "',\n" +
                "\n" +
                "    \"isoCountry\" : '" + emptyIfBlank(AppBase.sdkState.countryIso) + "',\n" +
                "\n" +
                "    \"cityName\" : '" + emptyIfBlank(AppBase.sdkState.city) + "',\n" +
                "\n" +
                "    \"province\" : '" + emptyIfBlank(AppBase.sdkState.province) + "',\n" +
                "\n" +
                "    \"zipCode\" : ''\n" +
                "\n" +
                "}";
        // getBytes() uses the platform default charset, so non-ASCII names are encoded with that
        // charset before Base64.
        String nonce = "&nonce=" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        return nonce;
    }

    /**
     * Returns the new flag value. When the finger lifts over the right-hand icon, a true flag
     * makes the field a password field with the active eye icon and returns false. A false flag
     * makes it plain text with the disabled eye icon and the active background and returns true.
     * Any other event returns the flag unchanged.
     */
    public static boolean togglePasswordVisibility(EditTextFont edTxt, boolean password, MotionEvent event) {
        // Index 2 of getCompoundDrawables() is the right drawable; if none is set this throws
        // NullPointerException, so the field must carry one.
        float copy = edTxt.getCompoundDrawables()[2].getBounds().width();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The tap counts when its raw screen x plus 30 px reaches the view's right edge minus
            // the icon width. Example: right 1000, icon 48 and raw x 925 give 955 >= 952, so the
            // field toggles.
            float X = event.getRawX() + 30;
            float copyX = edTxt.getRight() - copy;
            float drawableY = event.getX();
            int offset = edTxt.getOffsetForPosition(event.getX(), event.getY());
            if (X >= copyX) {
                if (password) {
                    edTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_icon_active, 0);
                    edTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edTxt.setSelection(edTxt.getText().length());
                    // The typeface is set again after setInputType because a password input type
                    // can switch the field to a monospace font.
                    edTxt.setTypeface(Typeface.createFromAsset(AppBase.getInstance().getResources().getAssets(), "fonts/OpenSans-Regular.ttf"));
                    password = false;
                } else {
                    edTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_icon_disabled, 0);
                    edTxt.setInputType(InputType.TYPE_CLASS_TEXT);
                    edTxt.setBackground(AppBase.getInstance().getResources().getDrawable(R.drawable.round_corner_gray_active));
                    edTxt.setSelection(edTxt.getText().length());
                    edTxt.setTypeface(Typeface.createFromAsset(AppBase.getInstance().getResources().getAssets(), "fonts/OpenSans-Regular.ttf"));
                    password = true;
                }
            }
        }
        return password;

    }

    public static void setFontFromAsset(TextViewFont txt, String Path) {
        // setTextSize(float) uses sp, so the size follows the user's font scale; createFromAsset
        // throws if Path does not name a font under assets.
        txt.setTextSize(18);
        txt.setTypeface(Typeface.createFromAsset(AppBase.getInstance().getResources().getAssets(), Path));
        txt.setTextColor(txt.getContext().getResources().getColor(R.color.regular_blue));
    }

    public static void restartToMain(final Activity a) {
        // State is cleared before MainActivity starts, and finish() removes the calling activity
        // so Back does not return to it.
        AppBase.resetStates();
        Intent mainIntent = new Intent(a, MainActivity.class);
        a.startActivity(mainIntent);
        a.finish();
    }

	public static float dpToPx(Context activity) {
		Resources r = activity.getResources();
		// The method always converts a fixed 30 dp, and the context only supplies the display
		// metrics. Example: density 2.0 gives 60.0 px and density 3.0 gives 90.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				r.getDisplayMetrics());
	}

    public static void styleActiveField(EditTextFont txt) {
        txt.setBackground(AppBase.getInstance().getResources().getDrawable(R.drawable.round_corner_gray_active));
        txt.setTextColor(AppBase.getInstance().getResources().getColor(R.color.text_color_active));
        // The tag stores the applied background drawable id, so the field's current style can be
        // read back from the view.
        txt.setTag(R.drawable.round_corner_gray_active);
    }

    public static float getSizeUpInfoValue() {
        TypedValue outValue = new TypedValue();
        // resolveRefs true follows resource references to the final value. getFloat reads the raw
        // data as a float, so this dimen must be declared as a float-typed value and not as a dp
        // size.
        AppBase.getInstance().getResources().getValue(R.dimen.sizeUpinfoFragment, outValue, true);
        return outValue.getFloat();
    }

    public static List<Integer> toIntegerList(int[] array) {

        // Boxes each element in order into a list presized to the array length; an empty array
        // gives an empty list, and a null array throws NullPointerException.
        List<Integer> result = new ArrayList<Integer>(array.length);
        for (int i = 0; i < array.length; i++) {
            result.add(array[i]);
        }
        return result;

    }

    /**
     * Splits at the first occurrence only and keeps the delimiter on the left part. Example:
     * ("a=b=c", "=") gives {"a=", "b=c"}, and ("abc", "=") gives {"", "abc"}. Pattern.quote makes
     * regex characters such as "." or "|" match literally.
     */
    public static String[] splitOnce(String string, String delimiter) {
        String[] split;
        if (string.contains(delimiter)) {
            split = string.split(Pattern.quote(delimiter), 2);
            // Limit 2 keeps a trailing empty part, so split[1] exists even when the delimiter ends
            // the string: "ab=" gives {"ab=", ""}.
            split = new String[]{split[0] + delimiter, split[1]};
        } else {
            split = new String[]{"", string};
        }
        return split;
    }

    public static String hmacSha512Base64(String key, String secret, String data) {
        // The MAC key is key followed by secret as one string, turned into bytes with the platform
        // default charset like the data.
        key += secret;
        String strHash = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA512");
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes());
            // A SHA-512 MAC is 64 bytes, which Base64 without line breaks renders as 88
            // characters.
            strHash = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
            
        }
        // null is returned when any step throws, so callers must handle a null signature.
        return strHash;
    }
}
