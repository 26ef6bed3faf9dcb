/*
 * Turns a symptom or mood label, as stored in the database, into the matching string resource for
 * the current locale, comparing without regard to case. Labels it does not know come back
 * unchanged.
 */
package com.solberix.tracker.utils;

import android.content.Context;

import com.solberix.tracker.R;

public class TranslationHelper {
	/**
	 * inDB must not be null, since equalsIgnoreCase is called on it directly. The context supplies
	 * the resources.
	 */
	public static String getTranslation(String inDB, Context context) {
		// Starting from the input makes it the fallback: "Headache" matches no branch and is
		// returned as "Headache".
		String val = inDB;
		// The comparison covers the whole string with case ignored, so "BACKACHES" matches but "
		// Backaches" with a leading space does not. The first match wins, and since no two labels
		// are equal, the order of the branches does not change the result.
		if (inDB.equalsIgnoreCase("Backaches")) {
			 val = context.getString(R.string.activity_symptoms_backaches);
		}
		else if (inDB.equalsIgnoreCase("Bloating")) {
			 val = context.getString(R.string.activity_symptoms_bloating);
		}
		else if (inDB.equalsIgnoreCase("Bodyaches")) {
			 val = context.getString(R.string.activity_symptoms_bodyaches);
		}
		else if (inDB.equalsIgnoreCase("Cramps")) {
			 val = context.getString(R.string.activity_symptoms_cramps);
		}
		else if (inDB.equalsIgnoreCase("Headaches")) {
			 val = context.getString(R.string.activity_symptoms_headaches);
		}
		else if (inDB.equalsIgnoreCase("Flow Notes")) {
			 val = context.getString(R.string.activity_symptoms_flow);
		}
		else if (inDB.equalsIgnoreCase("Tender Breasts")) {
			 val = context.getString(R.string.activity_symptoms_tender_breasts);
		}
		else if (inDB.equalsIgnoreCase("Neckaches")) {
			 val = context.getString(R.string.activity_symptoms_neckaches);
		}
		else if (inDB.equalsIgnoreCase("Nausea")) {
			 val = context.getString(R.string.activity_symptoms_nausea);
		}
		else if (inDB.equalsIgnoreCase("Acne")) {
			 val = context.getString(R.string.activity_symptoms_acne);
		}
		else if (inDB.equalsIgnoreCase("Insomnia")) {
			 val = context.getString(R.string.activity_symptoms_insomnia);
		}
		else if (inDB.equalsIgnoreCase("Cravings (Sweets)")) {
			 val = context.getString(R.string.activity_symptoms_sweet);
		}
		else if (inDB.equalsIgnoreCase("Cravings (Salty)")) {
			 val = context.getString(R.string.activity_symptoms_salty);
		}
		else if (inDB.equalsIgnoreCase("Dizziness")) {
			 val = context.getString(R.string.activity_symptoms_dizziness);
		}
		else if (inDB.equalsIgnoreCase("Constipation")) {
			 val = context.getString(R.string.activity_symptoms_constipation);
		}
		else if (inDB.equalsIgnoreCase("Indigestion")) {
			 val = context.getString(R.string.activity_symptoms_indigestion);
		}
		else if (inDB.equalsIgnoreCase("Joint Pains")) {
			 val = context.getString(R.string.activity_symptoms_joint);
		}
		else if (inDB.equalsIgnoreCase("angry")) {
			 val = context.getString(R.string.activity_moods_angry);
		}
		else if (inDB.equalsIgnoreCase("calm")) {
			 val = context.getString(R.string.activity_moods_calm);
		}
		else if (inDB.equalsIgnoreCase("confident")) {
			 val = context.getString(R.string.activity_moods_confident);
		}
		else if (inDB.equalsIgnoreCase("confused")) {
			 val = context.getString(R.string.activity_moods_confused);
		}
		else if (inDB.equalsIgnoreCase("depressed")) {
			 val = context.getString(R.string.activity_moods_depressed);
		}
		else if (inDB.equalsIgnoreCase("energized")) {
			 val = context.getString(R.string.activity_moods_energized);
		}
		else if (inDB.equalsIgnoreCase("flirty")) {
			 val = context.getString(R.string.activity_moods_flirty);
		}
		else if (inDB.equalsIgnoreCase("forgetful")) {
			 val = context.getString(R.string.activity_moods_forgetful);
		}
		else if (inDB.equalsIgnoreCase("frustrated")) {
			 val = context.getString(R.string.activity_moods_frustrated);
		}
		else if (inDB.equalsIgnoreCase("gloomy")) {
			 val = context.getString(R.string.activity_moods_gloomy);
		}
		else if (inDB.equalsIgnoreCase("happy")) {
			 val = context.getString(R.string.activity_moods_happy);
		}
		else if (inDB.equalsIgnoreCase("hungry")) {
			 val = context.getString(R.string.activity_moods_hungry);
		}
		else if (inDB.equalsIgnoreCase("impatient")) {
			 val = context.getString(R.string.activity_moods_impatient);
		}
		else if (inDB.equalsIgnoreCase("in love")) {
			 val = context.getString(R.string.activity_moods_in_love);
		}
		else if (inDB.equalsIgnoreCase("insecure")) {
			 val = context.getString(R.string.activity_moods_insecure);
		}
		else if (inDB.equalsIgnoreCase("irritable")) {
			 val = context.getString(R.string.activity_moods_irritable);
		}
		else if (inDB.equalsIgnoreCase("jealous")) {
			 val = context.getString(R.string.activity_moods_jealous);
		}
		else if (inDB.equalsIgnoreCase("nervous")) {
			 val = context.getString(R.string.activity_moods_nervous);
		}
		else if (inDB.equalsIgnoreCase("refreshed")) {
			 val = context.getString(R.string.activity_moods_refreshed);
		}
		else if (inDB.equalsIgnoreCase("sad")) {
			 val = context.getString(R.string.activity_moods_sad);
		}
		else if (inDB.equalsIgnoreCase("scared")) {
			 val = context.getString(R.string.activity_moods_scared);
		}
		else if (inDB.equalsIgnoreCase("sensitive")) {
			 val = context.getString(R.string.activity_moods_sensitive);
		}
		else if (inDB.equalsIgnoreCase("shy")) {
			 val = context.getString(R.string.activity_moods_shy);
		}
		else if (inDB.equalsIgnoreCase("sick")) {
			 val = context.getString(R.string.activity_moods_sick);
		}
		else if (inDB.equalsIgnoreCase("sleepy")) {
			 val = context.getString(R.string.activity_moods_sleepy);
		}
		else if (inDB.equalsIgnoreCase("spacey")) {
			 val = context.getString(R.string.activity_moods_spacey);
		}
		else if (inDB.equalsIgnoreCase("stressed")) {
			 val = context.getString(R.string.activity_moods_stressed);
		}
		else if (inDB.equalsIgnoreCase("tired")) {
			 val = context.getString(R.string.activity_moods_tired);
		}
		else if (inDB.equalsIgnoreCase("unbalanced")) {
			 val = context.getString(R.string.activity_moods_unbalanced);
		}
		else if (inDB.equalsIgnoreCase("weepy")) {
			 val = context.getString(R.string.activity_moods_weepy);
		}
		else if (inDB.equalsIgnoreCase("hyper")) {
			 val = context.getString(R.string.activity_moods_hyper);
		}
		else if (inDB.equalsIgnoreCase("mean")) {
			 val = context.getString(R.string.activity_moods_mean);
		}
		else if (inDB.equalsIgnoreCase("moody")) {
			 val = context.getString(R.string.activity_moods_moody);
		}
		else if (inDB.equalsIgnoreCase("anxious")) {
			 val = context.getString(R.string.activity_moods_anxious);
		}
		else if (inDB.equalsIgnoreCase("fatigued")) {
			 val = context.getString(R.string.activity_moods_fatigued);
		}
		else if (inDB.equalsIgnoreCase("lethargich")) {
			 val = context.getString(R.string.activity_moods_lethargic);
		}
		// Each getString resolves against the context's current configuration, so the same label
		// yields different text depending on the device language.
		return val;
	}
}
