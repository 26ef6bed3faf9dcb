/*
 * Static helpers used by the social screens, grouped into four areas: converting JSON objects to
 * maps, parsing and shortening timestamps, building styled text, and decoding, rotating, cropping
 * and scaling bitmaps for display or upload. The text helpers work as pairs.
 * formatLinksToReadableAndClickable swaps link keys for readable values, marks those values blue
 * and clickable, and records their character ranges in a shared map keyed by the original message.
 * isTouchingLinkinTextView later reads that map with the same message string to hit-test a touch.
 * The bitmap helpers decode in two passes: they read the bounds first, then pick a sample size
 * with calculateInSampleSize. getCroppedImage returns its result through the static croppedBitmap
 * field rather than a return value.
 */
package com.solberix.tracker.social.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ParseException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.utils.CustomLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UtilitiesHelper {
    /**
     * Maps each original message string, brackets included, to a flat list of start/end pairs in
     * its formatted text. The list holds start0, end0, start1, end1 and so on. The map is created
     * lazily, and entries are only added or replaced, never removed.
     */
    private static Map<String, ArrayList<Integer>> clickableSpanLocations;

    /**
     * Returns null for a null object and an empty map for an empty object. Keys whose opt lookup
     * gives Java null are skipped, while JSONObject.NULL values are kept because they are non-null
     * objects.
     */
    public static Map<Object, Object> getMapOfJSonObject(JSONObject obj) {
        Map<Object, Object> mapObject = null;

        if (obj == null) {
            return mapObject;
        }

        Iterator<String> keys = obj.keys();

        if (keys == null) {
            return mapObject;
        }

        mapObject = new HashMap<Object, Object>();

        while (keys.hasNext()) {
            Object key = keys.next();
            Object value = obj.opt(key.toString());
            if (value != null) {
                mapObject.put(key, value);
            }

        }

        return mapObject;
    }

    /**
     * Converts every value with toString, so nested objects and arrays become their JSON text. The
     * map is keyed by the key string.
     */
    public static Map<String, String> getMapOfJSonInStringKeys(JSONObject obj) {
        Map<String, String> mapObject = null;

        if (obj == null) {
            return mapObject;
        }

        Iterator<String> keys = obj.keys();

        if (keys == null) {
            return mapObject;
        }

        mapObject = new HashMap<String, String>();

        while (keys.hasNext()) {
            Object key = keys.next();
            Object value = obj.opt(key.toString());
            mapObject.put(key.toString(), value.toString());
        }

        return mapObject;
    }

    public static Date convertStringTimeToDate(String sTime) {
        Date convertedDate = null;

        // Turns a trailing "Z" into the literal " GMT" that the pattern expects. Only strings that
        // end in Z can match. Any other offset fails the literal and yields null.
        sTime = sTime.replace("Z", " GMT");
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss' GMT'");

        // Sets the formatter to UTC so the parsed fields are read as UTC. The " GMT" text is only
        // matched, not interpreted.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            convertedDate = dateFormat.parse(sTime);
        } catch (ParseException e) {

            e.printStackTrace();
        } catch (java.text.ParseException e) {

            e.printStackTrace();
        }

        return convertedDate;

    }


    /**
     * Picks the largest unit among weeks, days, hours, minutes and seconds that the elapsed time
     * reaches, then truncates. For example, 7500 seconds elapsed is at least 3600, and 7500 / 3600
     * = 2, giving "2h".
     */
    public static String shortened_displayTimeFromTime(Date date) {
        if (date == null) {
            return "";
        }

        Date currentDate = new Date();

        long timeDiff = (currentDate.getTime() - date.getTime()) / 1000;

        long timeOfComparison;
        String dayDesc;

        // 1 week = 3600 * 24 * 7 = 604800 seconds
        if (timeDiff >= 604800) {
            timeOfComparison = 3600 * 24 * 7;
            dayDesc = "w";
        }

        // 1 day = 3600 * 24 = 86400 seconds
        else if (timeDiff >= 86400) {
            timeOfComparison = 3600 * 24;
            dayDesc = "d";
        }

        // 1 hour = 3600 seconds
        else if (timeDiff >= 3600) {
            timeOfComparison = 3600;
            dayDesc = "h";


        }

        // 1 minute = 60 seconds
        else if (timeDiff >= 60) {
            timeOfComparison = 60;
            dayDesc = "m";


        }

        else {

            timeOfComparison = 1;
            dayDesc = "s";
        }

        long exactDiff = (timeDiff / timeOfComparison);

        // A future date gives a negative difference. That falls through to the seconds branch and
        // is clamped here, so it shows "0s".
        if (timeDiff < 0) {
            exactDiff = 0;
        }

        String ret = exactDiff + dayDesc;

        return ret;
    }

    public static String USER_STATE_BROADCAST = "UserState";

    public static String GROUP_STATE_BROADCAST = "MyGroupState";

    public static String GROUP_CATEGORY_STATE_BROADCAST = "GroupCategoryState";

    public static String VERSION_STATUS_BROADCAST = "VersionStatusFetched";

    public static String SERVICE_STATUS_BROADCAST = "ServiceStatusFetched";

    public static String DID_SIGNUP_BROADCAST = "PTServiceManagerDidSignupNotification";
    
    public static String DID_JOIN_GROUP_BROADCAST = "PTServiceManagerDidJoinGroupNotification";
    
    public static String DID_LEAVE_GROUP_BROADCAST = "PTServiceManagerDidLeaveGroupNotification";
    
    public static String DID_BLOCK_GROUP_BROADCAST = "PTServiceManagerDidBlockGroupNotification";
    
    public static String DID_UNBLOCK_GROUP_BROADCAST = "PTServiceManagerDidUnblockGroupNotification";

    public static int REQUEST_CANCELLED = 1;

    /**
     * Maps the three known post types to 0, 1 and 2. Any other type, including null, also yields
     * 0, so it cannot be told apart from a standard question.
     */
    public static int getIntOfContentType(SocialPost.PTPOST_TYPE t) {
        int result = 0;

        if (t == SocialPost.PTPOST_TYPE.PTPOST_TYPE_STANDARD_QUESTION) {
            result = 0;
        } else if (t == SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION) {
            result = 1;
        } else if (t == SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP) {
            result = 2;
        }

        return result;
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting later calls.
     */
    public static ArrayList<String> ageFiltersValues() {
        ArrayList<String> agesList = new ArrayList<String>();
        agesList.add("13-17");
        agesList.add("18-24");
        agesList.add("25-34");
        agesList.add("35+");

        return agesList;
    }

    public static void underlineTextForTextView(TextView mTextView) {
        if (mTextView != null) {
            // toString drops any spans already on the text, so existing styling is replaced by a
            // single underline over the whole string.
            String udata = mTextView.getText().toString();
            SpannableString content = new SpannableString(udata);
            content.setSpan(new UnderlineSpan(), 0, udata.length(), 0);
            mTextView.setText(content);
        }
    }

    // Colors the text wrapped in <em> tags and drops the tags themselves.
    public static SpannableString changeForegroundColorForText(String contentForHighlight) {
        if (contentForHighlight != null) {
            ArrayList<Integer> indexes = getStartEndIndexForString(contentForHighlight);
            String newContent = getNewContentWithRemovedEMTags(contentForHighlight);
            SpannableString string = new SpannableString(newContent);
            // The index list holds start/end pairs, so at least two entries are needed. Each
            // phrase is colored wherever it occurs in the stripped text, even outside its tags.
            if (indexes != null && indexes.size() > 1) {
                for (int indexLoc = 0; indexLoc < indexes.size(); indexLoc += 2) {
                    string.setSpan(new ForegroundColorSpan(0xffff00ff), indexes.get(indexLoc), indexes.get(indexLoc + 1), 0);
                }
                return string;
            }
            return string;
        }
        return null;
    }

    /**
     * Offsets are found in the tag-free text so they line up with the string that is actually
     * displayed. For example, "a <em>b</em> b" gives the phrase "b" and the stripped text "a b b".
     * Both matches are kept, as pairs (2,3) and (4,5).
     */
    public static ArrayList<Integer> getStartEndIndexForString(String contentForHighlight) {
        ArrayList<Integer> startEndIndexes = new ArrayList<Integer>();
        ArrayList<String> resultSearchTexts = getTextToBeHighlighted(contentForHighlight);
        String getNewSearchContent = getNewContentWithRemovedEMTags(contentForHighlight);
        if (resultSearchTexts != null) {
            for (int i = 0; i < resultSearchTexts.size(); i++) {
                String searchText = resultSearchTexts.get(i);
                // Quoting makes the phrase match literally, so characters such as "." or "("
                // inside the tags are not treated as regex syntax.
                Pattern p = Pattern.compile(Pattern.quote(searchText));
                Matcher m = p.matcher(getNewSearchContent);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    startEndIndexes.add(start);
                    startEndIndexes.add(end);
                }
            }
            return startEndIndexes;
        }
        return startEndIndexes;
    }

    public static ArrayList<String> getTextToBeHighlighted(String text) {
        ArrayList<String> searchStrings = new ArrayList<String>();
        String regex = "<em>(.*?)</em>";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        // The reluctant group stops at the first closing tag, so each tagged phrase is found
        // separately.
        while (m.find()) {
            // 4 and 5 are the lengths of "<em>" and "</em>". Trimming them leaves the same text as
            // group 1.
            int start = m.start() + 4;
            int end = m.end() - 5;
            String textToSearch = text.substring(start, end);
            if (textToSearch != null) {
                searchStrings.add(textToSearch);
            }
        }
        return searchStrings;
    }

    public static String getNewContentWithRemovedEMTags(String content) {
        String newContent = content;
        newContent = newContent.replaceAll("<em>", "");
        newContent = newContent.replaceAll("</em>", "");
        return newContent;
    }

    public static String replaceSpaceWithEscapes(String text) {
        // Only spaces are escaped; every other character passes through unchanged. For example, "a
        // b" becomes "a%20b".
        String newText = text.replaceAll(" ", "%20");
        return newText;
    }

    public static String getLinkStringFromFeed(SocialFeed feed) {
        String linkID = "";
        String linkType = "";
        // Answers and comments link by target id, and the other content types link by source id.
        // Types not listed keep both strings empty and produce "[:]".
        switch (feed.getContentType()) {
            case PTFEED_CONTENT_ANSWER_TYPE:
                linkType = "Answer_Link";
                linkID = feed.getTargetId();
                break;
            case PTFEED_CONTENT_QUESTION_TYPE:
                linkType = "Question_Link";
                linkID = feed.getSourceId();
                break;
            case PTFEED_CONTENT_SURVEY_QUESTION_TYPE:
                linkType = "Survey_Link";
                linkID = feed.getSourceId();
                break;
            case PTFEED_CONTENT_TIP_TYPE:
                linkType = "Tip_Link";
                linkID = feed.getSourceId();
                break;
            case PTFEED_CONTENT_COMMENT_TYPE:
                linkType = "Comment_Link";
                linkID = feed.getTargetId();
                break;
            case PTFEED_CONTENT_CONVERSATION_TYPE:
                linkType = "Conversation_Link";
                linkID = feed.getSourceId();
                break;
            default:
                break;
        }
        // Produces text in the bracketed "[Type_Link:id]" form, which
        // formatLinksToReadableAndClickable strips before matching its keys.
        return String.format("[%s:%s]", linkType, linkID);
    }

    public static SpannableString formatLinksToReadableAndClickable(String message, Map<String, String> includedLinks, Handler handler) {
        if (message != null && includedLinks != null) {
            // The unmodified message is kept as the key into clickableSpanLocations, because the
            // touch check looks ranges up by the same original message.
            String messageKey = message;
            // Brackets are stripped first, so "[Tip_Link:42]" becomes "Tip_Link:42" before keys
            // are matched. replaceAll treats each key as a regex and inserts each value
            // literally.
            String stringForReplacement = message.replace("[", "");
            stringForReplacement = stringForReplacement.replace("]", "");
            Iterator<String> keys = includedLinks.keySet().iterator();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = includedLinks.get(key);
                    if (stringForReplacement.contains(key)) {
                        stringForReplacement = stringForReplacement.replaceAll(key, Matcher.quoteReplacement(value));
                    }
                }
                if (clickableSpanLocations == null) {
                    clickableSpanLocations = new HashMap<String, ArrayList<Integer>>();
                }
                // The locations are collected in the same order the spans are added. Each value is
                // searched in the already-replaced text, so the offsets match what the TextView
                // displays.
                ArrayList<Integer> locations = new ArrayList<Integer>();
                SpannableString string = new SpannableString(stringForReplacement);
                keys = includedLinks.keySet().iterator();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    String value = includedLinks.get(key);
                    // The value is quoted because it is matched literally here, whereas the first
                    // loop treats the key as a regex.
                    Matcher m = Pattern.compile(Pattern.quote(value)).matcher(stringForReplacement);
                    while (m.find()) {
                        int start = m.start();
                        int end = m.end();
                        locations.add(start);
                        locations.add(end);
                        SpannableString addedLinkString = highlightWithColor(string, 0xFF0000FF, start, end);
                        // The span carries the key, not the readable value, so a click reports the
                        // original link identifier.
                        string = makeLinkClickable(addedLinkString, start, end, key, handler);
                    }
                }
                clickableSpanLocations.put(messageKey, locations);
                return string;
            }
        }
        return null;
    }

    /**
     * Changes the given instance in place and returns it, which lets calls be chained.
     */
    public static SpannableString highlightWithColor(SpannableString spannableContent, int color, int start, int end) {
        spannableContent.setSpan(new ForegroundColorSpan(color), start, end, 0);
        return spannableContent;
    }

    private static SpannableString makeLinkClickable(SpannableString partialString, final int start, int end, final String keyURL, final Handler clickHandler) {
        if (partialString == null) {
            return null;
        }
        // A new Message is sent with the parsed key as its Uri in obj and what left at 0. The
        // handler is captured, so it must be non-null by the time of a click.
        partialString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.obj = Uri.parse(keyURL);
                clickHandler.sendMessage(msg);
            }

            // Overriding with an empty body keeps the default link underline and color from being
            // applied. The blue comes only from highlightWithColor.
            @Override
            public void updateDrawState(TextPaint ds) {
                // Leaves the text's appearance unchanged
            }
        }, start, end, 0);
        return partialString;
    }

    public static boolean isTouchingWebURLinTextView(SpannableString textViewString, Layout textViewLayout, URLSpan[] urlLinksInTextView, MotionEvent event) {
        boolean isClickingURL = false;
        if (urlLinksInTextView != null && textViewString != null && textViewLayout != null) {
            for (URLSpan url : urlLinksInTextView) {
                int start = textViewString.getSpanStart(url);
                int end = textViewString.getSpanEnd(url);
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The touch y is converted to a layout line, and x to the character offset on that
                // line. The end check is inclusive, so touching just after the last character
                // still counts.
                int line = textViewLayout.getLineForVertical(y);
                int characterOffset = textViewLayout.getOffsetForHorizontal(line, x);
                if (characterOffset >= start && characterOffset <= end) {
                    return true;
                }

            }
        }
        return isClickingURL;
    }

    public static boolean isTouchingLinkinTextView(Layout textViewLayout, MotionEvent event, String message) {
        boolean isClickingLink = false;
        // Returns false when no message has been formatted yet, or when this message has no
        // recorded ranges. A message formatted again before the check uses its latest ranges.
        if (clickableSpanLocations != null) {
            ArrayList<Integer> locations = clickableSpanLocations.get(message);
            for (int i = 0; locations != null && i < locations.size(); i += 2) {
                int start = locations.get(i);
                int end = locations.get(i + 1);
                int x = (int) event.getX();
                int y = (int) event.getY();
                int line = textViewLayout.getLineForVertical(y);
                int characterOffset = textViewLayout.getOffsetForHorizontal(line, x);
                if (characterOffset >= start && characterOffset <= end) {
                    return true;
                }

            }
        }
        return isClickingLink;
    }

    public static boolean isPointInsideRect(float x, float y, Rect r) {
        boolean inside = false;
        // All four edges are inclusive, unlike Rect.contains, which excludes the right and bottom
        // edges.
        if ((x >= r.left) && (x <= r.right)
                && ((y >= r.top) && (y <= r.bottom))) {
            inside = true;
            Log.d("motion event", "inside");
            // clicked on the rect
        }
        return inside;
    }

    public static float exifOrientationToDegrees(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);

            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation tags give a non-zero angle. Mirrored orientations, a
            // missing tag, and an I/O failure all yield 0.
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // No downsampling happens unless the image exceeds the requested size in at least one
        // dimension.
        if (height > reqHeight || width > reqWidth) {

            int finalHeight = reqHeight;
            int finalWidth = reqWidth;

            // For a landscape source, the requested width and height are swapped before comparing.
            if (width > height) {
                finalHeight = reqWidth;
                finalWidth = reqHeight;
            }

            // The sample size doubles while both sides still exceed the target. For example, with
            // a 4000x3000 source and a 640x480 request, the targets become 640 high and 480 wide.
            // The size goes 1, 2, 4, 8, then stops because 3000/8 = 375 is not above 640.
            while (height / inSampleSize > finalHeight && width / inSampleSize > finalWidth) {
                inSampleSize *= 2;
            }

            Log.d("helper", "inSampleSize" + inSampleSize);
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(String imagePath,
                                                         int reqWidth, int reqHeight) {

        if (imagePath == null) {
            return null;
        }

        Bitmap bitmap = null;

        // First decode with inJustDecodeBounds to calculate dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        File file = new File(imagePath);
        // length() is 0 for a missing file. Both checks ensure decodeFile runs only on an
        // existing, non-empty file; otherwise null is returned.
        long bytesNum = file.length();
        if (file.exists() && (bytesNum > 0)) {
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight, which
            // calculateInSampleSize needs. The real decode follows once the flag is cleared.
            BitmapFactory.decodeFile(imagePath, options);
            // Calculate inSampleSize for further reduce of the image to
            // resampling
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;

            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }

        return bitmap;
    }

    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmapSource, int reqWidth, int reqHeight) {

        if (bitmapSource == null) {
            return null;
        }

        Bitmap bitmap = null;

        // Re-encoding to JPEG bytes lets the source go through the same two-pass,
        // bounds-then-sample decode used for files.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmapSource.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte[] byteArray = bao.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        return bitmap;
    }

    public static Bitmap rotateBitmapWithPath(Bitmap sourceBitmap,
                                              String imagePath) {
        if (sourceBitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();

        // The EXIF angle is read from the file path, so imagePath must name the file the bitmap
        // was decoded from.
        float rotation = UtilitiesHelper.exifOrientationToDegrees(imagePath);

        if (rotation != 0f) {
            matrix.preRotate(rotation);
        }

        // Rotation is applied around the origin, and createBitmap places the result so that the
        // rotated pixels fill the new bitmap. With rotation, the width and height swap for 90 and
        // 270 degrees.
        Bitmap rotated = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

        return rotated;
    }

    /**
     * Holds the output of getCroppedImage, set to null when the input is null or the crop fails.
     * Callers read it after the call returns.
     */
    public static Bitmap croppedBitmap;

    public static void getCroppedImage(Bitmap bitmapForCropping, Matrix cropMatrix, final float previewImageWidth, final float previewImageHeight, final float scaleValue) {
        CustomLogger.saveLog("UtilitiesHelper->getCroppedImage start ");
        if (bitmapForCropping != null) {
            CustomLogger.saveLog("UtilitiesHelper->bitmap not null ");
            // Both sides use the preview width, so the crop is a square of previewImageWidth /
            // scaleValue source pixels.
            float finalWidth = previewImageWidth / scaleValue;
            float finalHeight = previewImageWidth / scaleValue;
            float[] values = new float[9];
            cropMatrix.getValues(values);
            // Indices 2 and 5 of the 3x3 matrix are the x and y translations.
            float transX = values[2];
            float transY = values[5];
            transX = -transX / scaleValue;
            // Negating the translation and dividing by the scale turns preview offsets into source
            // pixel offsets. The vertical offset first removes half the gap between preview height
            // and width, which centers the square window vertically. For example, height 1920,
            // width 1080, transY -300 and scale 0.5 give -(-300 - 420) / 0.5 = 1440.
            transY = -(transY - (previewImageHeight - previewImageWidth) / 2) / scaleValue;
            CustomLogger.saveLog("UtilitiesHelper->createBitmap +");
            try {
                croppedBitmap = Bitmap.createBitmap(bitmapForCropping, (int) transX, (int) transY, (int) finalWidth, (int) finalHeight, null, true);
            } catch (Exception e) {
                croppedBitmap = null;
            }
            CustomLogger.saveLog("UtilitiesHelper->createBitmap -");
        } else {
            croppedBitmap = null;
        }
        CustomLogger.saveLog("UtilitiesHelper->getCroppedImage end ");
    }

    public static Calendar getCalendarFromYyyymmdd(int yyyymmdd) {
        // Integer division by 10000 gives the year. The remaining four digits divided by 100 give
        // the month, and the last two digits give the day.
        int year = (int) (yyyymmdd / 10000);
        int monthDay = (int) (yyyymmdd - year * 10000);
        int month = (int) (monthDay / 100);
        int day = (int) (monthDay - month * 100);
        Calendar result = Calendar.getInstance();
        result.set(Calendar.YEAR, year);
        // Calendar months are zero-based, hence the minus one. Fields not set here, such as hour
        // and minute, keep the current time from getInstance.
        result.set(Calendar.MONTH, month - 1);
        result.set(Calendar.DAY_OF_MONTH, day);

        return result;
    }

    public static ByteArrayInputStream generateStreamToUpload(int type, Bitmap bitmap) {
        ByteArrayInputStream bInputStream = null;

        int scaleWidth;
        int scaleHeight;
        // Type 0 selects a 196-pixel square, 1 selects 640, and 2 selects 1280. Any other type
        // falls back to 196.
        switch (type) {
            case 0:
                scaleWidth = 196;
                scaleHeight = 196;
                break;
            case 1:
                scaleWidth = 640;
                scaleHeight = 640;
                break;
            case 2:
                scaleWidth = 1280;
                scaleHeight = 1280;
                break;
            default:
                scaleWidth = 196;
                scaleHeight = 196;
                break;
        }

        // The bitmap is scaled to an exact square whatever its aspect ratio. With filtering off,
        // scaling uses nearest-neighbor sampling.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false);
        if (scaledBitmap != null) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The bytes are encoded as full-quality JPEG and returned as an in-memory stream that
            // the caller reads for upload.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            if (bao != null) {
                byte[] byteArray = bao.toByteArray();
                bInputStream = new ByteArrayInputStream(byteArray);
            }
        }
        return bInputStream;
    }
}
