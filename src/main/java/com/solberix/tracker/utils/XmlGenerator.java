/*
 * Serializes the tracker's database into a tab-indented XML backup: a header, a backup root with
 * version 1.0, then db info, periods, symptoms, moods, pills and notes sections in that order.
 * Each private writer asks the database utilities held by ApplicationPeriodTrackerLite for every
 * row of one kind. It appends a wrapper element with one child per row to a shared StringBuilder.
 * The path constructor writes the finished text to a file in one call, while getBackupString
 * returns it. Nearly every element sits on its own line, which the line-based readers in XmlUtils
 * rely on.
 */
package com.solberix.tracker.utils;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.container.DbInfo;
import com.solberix.tracker.container.Moods;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Pill;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.container.Symptoms;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class XmlGenerator {

    /**
     * Does the whole backup at construction time. The file is opened first, so a bad path throws
     * before any database query; the document is then built in memory and written with a single
     * write. FileWriter replaces any existing file content, even if a later step throws.
     */
    public XmlGenerator(String path) throws IOException {

        BufferedWriter bw = null;
        StringBuilder data = new StringBuilder();

        try {
            bw = new BufferedWriter(new FileWriter(path));
            data.append("<?xml version=\"1.0\"?>\n");
            // No newline follows the root start tag, so the db_infos start tag lands on the same
            // line.
            data.append("<backup version=\"1.0\">");
            writeDbInfos(data);
            writePeriods(data);
            writeSymptoms(data);
            writeMoods(data);
            writePills(data);
            writeNotes(data);
            data.append("\t</backup>\n");
            bw.write(data.toString());
        } finally {
            if (null != bw) {
                bw.flush();
                bw.close();
            }
        }

    }

    /**
     * Creates an instance with no side effects, for use with getBackupString.
     */
    public XmlGenerator() {

    }

    /**
     * Builds the same document as the path constructor but returns it instead of writing it. An
     * IOException from a writer is printed and swallowed, and the text built so far comes back
     * without its closing backup tag.
     */
    public String getBackupString() {
        StringBuilder data = new StringBuilder();
        data.append("<?xml version=\"1.0\"?>\n");
        data.append("<backup version=\"1.0\">");
        try {
            writeDbInfos(data);
            writePeriods(data);
            writeSymptoms(data);
            writeMoods(data);
            writePills(data);
            writeNotes(data);
            data.append("\t</backup>\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Key and value are appended as-is, without CDATA or entity escaping. An empty table still
     * yields the opening and closing db_infos tags.
     */
    private void writeDbInfos(StringBuilder data) throws IOException {

        data.append("\t<db_infos>\n");

        ArrayList<DbInfo> list = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllDbInfo();
        for (DbInfo dbInfo : list) {
            data.append("\t\t<db_info>\n");
            data.append("\t\t\t<key>");
            data.append(dbInfo.getKey());
            data.append("</key>\n");
            data.append("\t\t\t<value>");
            data.append(dbInfo.getValue());
            data.append("</value>\n");
            data.append("\t\t</db_info>\n");
        }

        data.append("\t</db_infos>\n");

    }

    /**
     * Each period becomes its date number and type, which XmlUtils.getPeriods parses back with
     * Integer.parseInt.
     */
    private void writePeriods(StringBuilder data) throws IOException {

        data.append("\t<periods>\n");

        ArrayList<Periods> list = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPeriods();
        for (Periods periods : list) {
            data.append("\t\t<period>\n");
            data.append("\t\t\t<yyyymmdd>" + periods.getYyyymmdd() + "</yyyymmdd>\n");
            data.append("\t\t\t<type>" + periods.getType() + "</type>\n");
            data.append("\t\t</period>\n");
        }

        data.append("\t</periods>\n");

    }

    /**
     * Names go inside CDATA so free text needs no escaping, while value_map, hidden and custom are
     * written as raw values.
     */
    private void writeSymptoms(StringBuilder data) throws IOException {

        data.append("\t<symptoms>\n");

        ArrayList<Symptoms> list = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllSymptoms();
        for (Symptoms symptoms : list) {
            data.append("\t\t<symptom>\n");
            data.append("\t\t\t<name><![CDATA[" + symptoms.getName() + "]]></name>\n");
            data.append("\t\t\t<value_map>" + symptoms.getValueMap() + "</value_map>\n");
            // Underscores become hyphens, e.g. a_b is written as a-b; XmlUtils.getSymptoms turns
            // hyphens back into underscores on restore.
            data.append("\t\t\t<image_name>" + symptoms.getImageName().replace("_", "-") + "</image_name>\n");
            data.append("\t\t\t<hidden>" + symptoms.getHidden() + "</hidden>\n");
            data.append("\t\t\t<custom>" + symptoms.getCustom() + "</custom>\n");
            data.append("\t\t</symptom>\n");
        }

        data.append("\t</symptoms>\n");

    }

    private void writeMoods(StringBuilder data) throws IOException {

        data.append("\t<moods>\n");

        ArrayList<Moods> list = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllMoods();
        for (Moods moods : list) {
            data.append("\t\t<mood>\n");
            data.append("\t\t\t<name><![CDATA[" + moods.getName() + "]]></name>\n");
            // Unlike symptom image names, mood image names are written unchanged.
            data.append("\t\t\t<image_name>" + moods.getImageName() + "</image_name>\n");
            data.append("\t\t\t<hidden>" + moods.getHidden() + "</hidden>\n");
            data.append("\t\t\t<custom>" + moods.getCustom() + "</custom>\n");
            data.append("\t\t</mood>\n");
        }

        data.append("\t</moods>\n");

    }

    /**
     * Pills carry only name, image name and hidden flag, with no custom element.
     */
    private void writePills(StringBuilder data) throws IOException {

        data.append("\t<pills>\n");

        ArrayList<Pill> list = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPills();
        for (Pill pill : list) {
            data.append("\t\t<pill>\n");
            data.append("\t\t\t<name><![CDATA[" + pill.getName() + "]]></name>\n");
            data.append("\t\t\t<image_name>" + pill.getImageName() + "</image_name>\n");
            data.append("\t\t\t<hidden>" + pill.getHidden() + "</hidden>\n");
            data.append("\t\t</pill>\n");
        }

        data.append("\t</pills>\n");

    }

    /**
     * Writes each note's scalar fields, then optional remark, moods, symptoms and pills blocks,
     * the order XmlUtils.getNotes tests for them. The note row holds moods, symptoms and pills as
     * ID lists, and each ID is written as its name so a restore can map names back to IDs.
     */
    private void writeNotes(StringBuilder data) throws IOException {

        data.append("\t<notes>\n");

        ArrayList<Ptnotes2> list = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPtnotes2();
        for (Ptnotes2 notes2 : list) {
            data.append("\t\t<note>\n");
            data.append("\t\t\t<yyyymmdd>" + notes2.getYyyymmdd() + "</yyyymmdd>\n");
            data.append("\t\t\t<intimate>" + notes2.getIntimate() + "</intimate>\n");
            data.append("\t\t\t<cm>" + notes2.getCm() + "</cm>\n");
            data.append("\t\t\t<co_position>" + notes2.getCoPosition() + "</co_position>\n");
            data.append("\t\t\t<co_texture>" + notes2.getCoTexture() + "</co_texture>\n");
            data.append("\t\t\t<co_opening>" + notes2.getCoOpening() + "</co_opening>\n");
            data.append("\t\t\t<weight>" + notes2.getWeight() + "</weight>\n");
            data.append("\t\t\t<temp>" + notes2.getTemp() + "</temp>\n");
            data.append("\t\t\t<pill>" + notes2.getPill() + "</pill>\n");

            // An empty remark produces no element; on restore extractTagValue returns an empty
            // string for the missing tag.
            if (!notes2.getRemark().equals("")) {
                data.append("\t\t\t<remark><![CDATA[" + notes2.getRemark() + "]]></remark>\n");
            }

            if (!notes2.getMoods().equals("")) {
                data.append("\t\t\t<moods>\n");
                // The field is a comma-separated ID list, e.g. "2,5" yields two mood elements
                // holding the names of moods 2 and 5.
                String[] moods = notes2.getMoods().split(",");
                for (int i = 0; i < moods.length; i++) {
                    String mood = ApplicationPeriodTrackerLite.getDatabaseUtilities().getMoodNameById(moods[i]);
                    data.append("\t\t\t\t<mood><![CDATA[" + mood + "]]></mood>\n");
                }
                data.append("\t\t\t</moods>\n");
            }

            if (!notes2.getSymptoms().equals("")) {
                data.append("\t\t\t<symptoms>\n");
                String[] symptomps = notes2.getSymptoms().split(",");
                for (int i = 0; i < symptomps.length; i++) {

                    data.append("\t\t\t\t<symptom>\n");

                    // Each entry has the form id:state, e.g. "3:1" gives id "3" and state "1";
                    // only the id is turned into a name.
                    String id = symptomps[i].split(":")[0];
                    String state = symptomps[i].split(":")[1];

                    String name = ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomNameById(id);

                    data.append("\t\t\t\t<name><![CDATA[" + name + "]]></name>\n");
                    data.append("\t\t\t\t<value>" + state + "</value>\n");
                    data.append("\t\t\t\t</symptom>\n");
                }
                data.append("\t\t\t</symptoms>\n");
            }

            // A null or empty pill list writes no pills block.
            if (notes2.getPills() != null) {
                if (!notes2.getPills().equals("")) {
                    data.append("\t\t\t<pills>\n");
                    String[] pills = notes2.getPills().split(",");
                    for (int i = 0; i < pills.length; i++) {
                        String pill = ApplicationPeriodTrackerLite.getDatabaseUtilities().getPillNameById(pills[i]);
                        data.append("\t\t\t\t<pill><![CDATA[" + pill + "]]></pill>\n");
                    }
                    data.append("\t\t\t</pills>\n");
                }
            }

            data.append("\t\t</note>\n");
        }

        data.append("\t\t</notes>\n");

    }

}
