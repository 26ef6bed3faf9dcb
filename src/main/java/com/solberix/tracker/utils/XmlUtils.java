/*
 * Parses the line-oriented backup text that XmlGenerator writes back into container objects, using
 * plain substring searches rather than an XML parser. Each get method reads forward on a shared
 * BufferedReader, joins the lines of one record until that record's closing tag, and pulls fields
 * with extractTagValue and extractCDATA. It leaves the reader past its section, so each call
 * continues where the previous one stopped. Restored objects carry ID 0, and notes turn mood,
 * symptom and pill names back into IDs via the database utilities. replaceEscape undoes the five
 * standard XML entities in extracted text.
 */
package com.solberix.tracker.utils;

import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.container.DbInfo;
import com.solberix.tracker.container.Moods;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Pill;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.container.Symptoms;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XmlUtils {

    /**
     * Reads db_info records from the line after the section's start tag until a line containing
     * "</db_infos>". An immediately closing section or end of input gives an empty list.
     */
    public static ArrayList<DbInfo> getDbInfo(BufferedReader br) throws IOException {

        ArrayList<DbInfo> tempList = new ArrayList<DbInfo>();
        String line = br.readLine();
        if (line != null) {
            if (line.contains("</db_infos>")) {
                return tempList;
            }
            while (line != null && !line.contains("</db_infos>")) {
                StringBuilder params = new StringBuilder();
                // "</db_info>" is not a substring of "</db_infos>", so this test stops only at
                // record ends; the closing line itself is not added to the record text.
                while (line != null && !line.contains("</db_info>")) {
                    params.append(line);
                    line = br.readLine();
                }
                String paramsString = params.toString();
                {
                    // New records carry ID 0.
                    DbInfo newDbInfo = new DbInfo(0, extractTagValue(paramsString,"key"), extractTagValue(paramsString,"value"));
                    tempList.add(newDbInfo);
                    line = br.readLine();
                }
            }
        }
        return tempList;
    }

    /**
     * Unlike the other readers, accepts an optional "<periods>" start line and skips it. A
     * non-numeric type is printed and left at 0, but a non-numeric date throws
     * NumberFormatException to the caller. An IOException ends reading silently with the periods
     * gathered so far.
     */
    public static ArrayList<Periods> getPeriods(BufferedReader br) {
        ArrayList<Periods> tempList = new ArrayList<Periods>();
        try {
            String line = br.readLine();
            if (line != null) {
                if (line.contains("<periods>"))
                    line = br.readLine();

                while (!line.contains("</periods>")) {
                    boolean errorFlag = true;
                    StringBuilder params = new StringBuilder();
                    while ((!line.contains("</period>")) && (!line.contains("</periods>"))) {
                        params.append(line);
                        line = br.readLine();
                        {
                            {
                                Log.d("PeriodTrackerLite", line);
                            }
                        }
                    }
                    String paramString = params.toString();
                    if (errorFlag == true) {
                        int type = 0;
                        try {
                            type = Integer.parseInt(extractTagValue(paramString,"type"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The third argument is 0.0 for every restored period.
                        Periods newPeriods = new Periods(0, type, 0.0, Integer.parseInt(extractTagValue(paramString,"yyyymmdd")));
                        tempList.add(newPeriods);
                        line = br.readLine();
                        Log.d("PeriodTrackerLite", line);
                    }

                }
            }

        } catch (IOException e) {

        }

        return tempList;
    }

    /**
     * Groups lines as getDbInfo does and strips CDATA from the name. hidden and custom become 0
     * only for the exact text "0"; any other text, including an empty or missing tag, becomes 1.
     */
    public static ArrayList<Symptoms> getSymptoms(BufferedReader br) {
        ArrayList<Symptoms> tempList = new ArrayList<Symptoms>();
        String line = null;
        try {
            line = br.readLine();
            if (line != null) {
                if (line.contains("</symptoms>")) {
                    return tempList;
                }
                while (!line.contains("</symptoms>")) {
                    StringBuilder params = new StringBuilder();
                    while (!line.contains("</symptom>")) {
                        params.append(line);
                        line = br.readLine();
                    }
                    String paramsString = params.toString();
                    String name = extractTagValue(paramsString,"name");
                    name = extractCDATA(name);
                    // Hyphens go back to underscores, reversing what XmlGenerator did, e.g. a-b
                    // becomes a_b.
                    Symptoms symptoms = new Symptoms(0, name, extractTagValue(paramsString,"value_map"), extractTagValue(paramsString,"image_name").replace("-",
                            "_"), (extractTagValue(paramsString,"hidden").equals("0") ? 0 : 1), (extractTagValue(paramsString,"custom").equals("0") ? 0 : 1));
                    tempList.add(symptoms);
                    line = br.readLine();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempList;
    }

    /**
     * Loops while lines remain and none contains "</moods>", so an immediately closing section
     * also yields an empty list. Flags follow the same "0"-or-1 rule as symptoms, and the image
     * name is kept as read.
     */
    public static ArrayList<Moods> getMoods(BufferedReader br) {
        ArrayList<Moods> tempList = new ArrayList<Moods>();
        String line;
        try {
            line = br.readLine();
            while (line != null && !line.contains("</moods>")) {
                StringBuilder params = new StringBuilder();
                while (!line.contains("</mood>")) {
                    params.append(line);
                    line = br.readLine();
                }
                String paramsString = params.toString();
                String name = extractTagValue(paramsString,"name");
                name = extractCDATA(name);
                Moods moods = new Moods(0, name, (extractTagValue(paramsString,"hidden").equals("0") ? 0 : 1), (extractTagValue(paramsString,"custom").equals("0") ? 0 : 1),
                        extractTagValue(paramsString,"image_name"));
                tempList.add(moods);
                line = br.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempList;
    }

    /**
     * Returns a map because both the pill list and the reader are handed back, under the keys
     * "pill_list" and "reader". This reader consumes the "<pills>" start line itself. If the next
     * line holds no "<pill>", as with "</pills>" of an empty section, the list stays empty and the
     * reader sits just past that line.
     */
    public static Map<Object, Object> getPills(BufferedReader br) {
        Map<Object, Object> pillAndReader = new HashMap<Object, Object>();

        ArrayList<Pill> tempPillsList = new ArrayList<Pill>();
        String line = null;
        try {
            // remember the position so the reader can be rewound when no pill section follows
            br.mark(8192);
            line = br.readLine();
            if (line != null && line.contains("<pills>")) {
                line = br.readLine();
                if (line.contains("<pill>")) {

                    while (!line.contains("</pills>")) {
                        StringBuilder params = new StringBuilder();
                        while (!line.contains("</pill>")) {
                            params.append(line);
                            line = br.readLine();
                        }
                        String paramsString = params.toString();
                        String name = extractTagValue(paramsString,"name");
                        name = extractCDATA(name);
                        Pill pill = new Pill(0, name, (extractTagValue(paramsString,"hidden").equals("0") ? 0 : 1),
                                extractTagValue(paramsString,"image_name"));
                        tempPillsList.add(pill);
                        line = br.readLine();
                    }
                }
            } else {
                // The line just read becomes readable again, so whichever reader runs next sees
                // it.
                br.reset();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        pillAndReader.put("pill_list", tempPillsList);
        pillAndReader.put("reader", br);
        return pillAndReader;
    }

    /**
     * Skips ahead to the line containing "<notes>", then reads note by note until "</notes>".
     * Scalar fields are gathered until a line opens a moods, symptoms or pills block or closes the
     * note. They are then parsed as numbers, so a malformed value throws NumberFormatException to
     * the caller.
     */
    public static ArrayList<Ptnotes2> getNotes(BufferedReader br) throws IOException, NumberFormatException {
        ArrayList<Ptnotes2> tempList = new ArrayList<Ptnotes2>();
        String line = null;
        String remark, moodString, symptomString, pill, pillsString;
        int yyyymmdd, intimate, cm, coP, coT, coO, bt;
        float weight, temperature;
        line = br.readLine();
        while (!line.contains("<notes>")) {
            {
                line = br.readLine();
            }
        }
        while (!line.contains("</notes>")) {
            {
                StringBuilder params = new StringBuilder();
                while ((!line.contains("<moods>")) && (!line.contains("<symptoms>")) && (!line.contains("<pills>")) && (!line.contains("</note>"))) {
                    params.append(line);
                    line = br.readLine();
                }
                String paramsString = params.toString();
                yyyymmdd = Integer.parseInt(extractTagValue(paramsString,"yyyymmdd"));
                intimate = Integer.parseInt(extractTagValue(paramsString,"intimate"));
                pill = extractTagValue(paramsString,"pill");
                // An empty or missing pill element counts as 0.
                pill = (pill.equals("")) ? "0" : pill;
                bt = Integer.parseInt(pill);
                cm = Integer.parseInt(extractTagValue(paramsString,"cm"));
                coP = Integer.parseInt(extractTagValue(paramsString,"co_position"));
                coT = Integer.parseInt(extractTagValue(paramsString,"co_texture"));
                coO = Integer.parseInt(extractTagValue(paramsString,"co_opening"));
                weight = Float.parseFloat(extractTagValue(paramsString,"weight"));
                temperature = Float.parseFloat(extractTagValue(paramsString,"temp"));
                remark = extractTagValue(paramsString,"remark");

                // CDATA is stripped only when present, so a plain remark is kept as read.
                if (remark.startsWith("<![CDATA[")) {
                    remark = extractCDATA(remark);
                }

                moodString = "";

                // Mood IDs are joined with a comma and a space, e.g. IDs 2 and 5 give "2, 5";
                // lines without a mood tag, such as the block's start line, add nothing.
                if (line.contains("<moods>")) {
                    while ((!line.contains("</moods>"))) {
                        if (line.contains("<mood>")) {

                            String moodName = extractTagValue(line, "mood");
                            if (moodName.startsWith("<![CDATA[")) {
                                moodName = extractCDATA(moodName);
                            }
                            int mood = ApplicationPeriodTrackerLite.getDatabaseUtilities().getMoodIdByName(moodName);
                            if (moodString.length() == 0) {
                                moodString += mood;
                            } else {
                                moodString += ", " + mood;
                            }
                        }
                        line = br.readLine();
                    }
                    // Steps past the "</moods>" line so the next block test sees a fresh line.
                    line = br.readLine();
                }
                symptomString = "";
                if (line.contains("<symptoms>")) {
                    StringBuilder s = new StringBuilder();
                    while (!line.contains("</symptoms>")) {
                        StringBuilder newSymptom = new StringBuilder();
                        // The line is read before it is appended, so the block's start line or the
                        // previous "</symptom>" line is left out and the closing "</symptom>" line
                        // is kept.
                        while (!line.contains("</symptom>")) {
                            line = br.readLine();
                            newSymptom.append(line);
                        }
                        String symptom = newSymptom.toString();
                        String symptomName = extractTagValue(symptom, "name");
                        if (symptomName.startsWith("<![CDATA[")) {
                            symptomName = extractCDATA(symptomName);
                        }
                        int id = ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomIdByName(symptomName);
                        String value = extractTagValue(symptom, "value");
                        s.append(id);
                        s.append(':');
                        s.append(value);
                        s.append(',');
                        line = br.readLine();
                    }
                    symptomString = s.toString();
                    // Every entry ends in a comma, so the last character is cut: IDs 3 and 7 with
                    // values 1 and 2 build "3:1,7:2," and store "3:1,7:2".
                    symptomString = symptomString.substring(0, symptomString.length() - 1);
                    line = br.readLine();
                    Log.d("PeriodTrackerLite", symptomString);
                }
                pillsString = "";
                if (line.contains("<pills>")) {
                    while ((!line.contains("</pills>"))) {
                        if (line.contains("<pill>")) {

                            String pillName = extractTagValue(line, "pill");
                            if (pillName.startsWith("<![CDATA[")) {
                                pillName = extractCDATA(pillName);
                            }
                            int pillID = ApplicationPeriodTrackerLite.getDatabaseUtilities().getPillIdByName(pillName);
                            if (pillsString.length() == 0) {
                                pillsString += pillID;
                            } else {
                                // Pill IDs are joined by a bare comma, unlike moods.
                                pillsString += "," + pillID;
                            }
                        }
                        line = br.readLine();
                    }
                    line = br.readLine();
                }

                // The number from the pill element goes in as the last argument, and the note gets
                // ID 0.
                Ptnotes2 ptn = new Ptnotes2(0, yyyymmdd, intimate, remark, weight, temperature, symptomString, moodString, pillsString, cm, coP, coT, coO, bt);
                tempList.add(ptn);
                // If the line after the blocks already holds "</notes>", no further note follows.
                if (line.contains("</notes>")) {
                    break;
                }
                // Otherwise skips to the note's closing line and reads one more, which is either
                // the next note's start or the section end.
                while (!line.contains("</note>")) {
                    line = br.readLine();
                }
                line = br.readLine();
            }
        }
        return tempList;
    }

    /**
     * Turns null into "". "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    private static String replaceEscape(String result) {

        if (null != result) {
            result = result.replace("&apos;", "'");
            result = result.replace("&quot;", "\"");
            result = result.replace("&lt;", "<");
            result = result.replace("&gt;", ">");
            result = result.replace("&amp;", "&");
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Returns the unescaped text of the first name="..." attribute. Example: in <backup
     * version="1.0">, the start is the index of version=" plus 7 plus 2, landing on '1'; the end
     * is the next quote, giving "1.0". A name absent from the source gives an empty string.
     */
    public static String extractTagPropertyValue(final String source, final String strPropertyName) {
        String result = "";
        int startOfValue, endOfValue;

        if (source.contains(strPropertyName)) {
            startOfValue = source.indexOf(strPropertyName + "=\"") + strPropertyName.length() + 2;
            endOfValue = source.indexOf('"', startOfValue);
            if (endOfValue == -1) {
                Log.w("PeriodTrackerLite", "Error in XML (unclosed quotes in property:" + strPropertyName + ")");
                return "";
            }
            result = source.substring(startOfValue, endOfValue);
        }

        return replaceEscape(result);
    }

    /**
     * Returns the unescaped text between the first "tagName>" and the next "</tagName" after it.
     * Example: in "<key>a</key>", "key>" is at 1, so the start is 1+3+1=5 and "</key" is at 6,
     * giving "a". An absent tag name gives an empty string, and CDATA markers are left for
     * extractCDATA.
     */
    public static String extractTagValue(final String source, final String tagName) {
        String result = "";
        int startOfValue, endOfValue;

        if (source.contains(tagName)) {
            startOfValue = source.indexOf(tagName + '>') + tagName.length() + 1;
            endOfValue = source.indexOf("</" + tagName, startOfValue);
            if (endOfValue == -1) {
                Log.w("PeriodTrackerLite", "Error in XML (unclosed tag:" + tagName + ")");
                return "";
            }
            result = source.substring(startOfValue, endOfValue);
        }

        return replaceEscape(result);
    }

    /**
     * Works like the two-argument form but searches only the text from offset onward, so the
     * result does not depend on anything before offset.
     */
    public static String extractTagValue(final String source, final String tagName, final int offset) {
        String result = "";
        final String working = source.substring(offset);
        int startOfValue, endOfValue;

        if (working.contains(tagName)) {
            startOfValue = working.indexOf(tagName + '>') + tagName.length() + 1;
            endOfValue = working.indexOf("</" + tagName, startOfValue);
            if (endOfValue == -1) {
                Log.w("PeriodTrackerLite", "Error in XML (unclosed tag:" + tagName + ")");
                return "";
            }
            result = working.substring(startOfValue, endOfValue);
        }

        return replaceEscape(result);
    }

    /**
     * True only when the tag text equals "true" ignoring case, so "1" or a missing tag gives
     * false; the text is not unescaped.
     */
    public static boolean extractBooleanTagValue(final String source, final String tagName) {
        String result = "";
        int startOfValue, endOfValue;

        if (source.contains(tagName)) {
            startOfValue = source.indexOf(tagName + '>') + tagName.length() + 1;
            endOfValue = source.indexOf("</" + tagName, startOfValue);
            if (endOfValue == -1) {
                Log.w("PeriodTrackerLite", "Error in XML (unclosed tag:" + tagName + ")");
                return false;
            }
            result = source.substring(startOfValue, endOfValue);
        }

        return result.equalsIgnoreCase("true");
    }

    /**
     * Needs more than 12 characters, the combined length of both markers, so "<![CDATA[]]>" yields
     * null, which replaceEscape turns into "". Example: "<![CDATA[Tired]]>" has 17 characters, and
     * substring(9, 14) gives "Tired". Entities inside are unescaped too.
     */
    public static String extractCDATA(String item) {
        String ret = null;
        // strip the leading "<![CDATA[" and trailing "]]>"
        if (item.length() > 12) {
            ret = item.substring(9, item.length() - 3);
        }
        return replaceEscape(ret);
    }

}
