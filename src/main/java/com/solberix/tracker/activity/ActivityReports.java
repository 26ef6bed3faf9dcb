/*
 * Builds an HTML report of stored period starts and ends, cycle lengths, pregnancy entries and
 * daily notes, and hands it to an email app through a share chooser. The Export button shows a
 * progress layout and starts a background thread that runs exportNotes, which queries the database
 * and assembles the text with addNotes. exportNotes then posts sendEmail back through the Handler
 * so the view and the chooser are handled on the thread that owns the Handler. sendEmail puts
 * short text in the mail body and writes long text to notes.html on external storage as an
 * attachment. backClick deletes that file before leaving the screen.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.utils.TranslationHelper;
import com.solberix.tracker.widgets.CalendarView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Screen with Back and Export actions; skinning comes from SuperActivity through applySkin, which
 * onResume calls again so a changed skin shows when the screen returns.
 */
public class ActivityReports extends SuperActivity
{
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; exportNotes
	 * relies on it to get from the worker thread back to the thread that may touch views.
	 */
	private final Handler handler = new Handler();

	/**
	 * Kept as fields but only read inside exportNotes; periodsEnd is replaced on each pass of the
	 * start loop.
	 */
	private ArrayList<Periods> periodsStart, periodsEnd;
	private View progressLayout;

	/**
	 * HTML fragments filled in onCreate from localized strings and read later by the export
	 * thread, so onCreate must run before any export.
	 */
	private static String CYCLE;
	private static String PREGNANCY;
	private static String NOTES;
	private static String NA;
	private static String NEW_LINE;
	private static String PERIOD_START;
	private static String PERIOD_END;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports);

		// PERIOD_START and PREGNANCY open with "<br><br>", eight characters, which exportNotes
		// strips from the front of the finished text.
		PERIOD_START = "<br><br><b>"+this.getString(R.string.activity_data_period_start)+": </b>";
		PERIOD_END = "<b>"+this.getString(R.string.activity_data_period_end)+": </b>";
		PREGNANCY = "<br><br><b>"+this.getString(R.string.activity_data_pregnancy)+"</b>";
		NOTES  = "<b>"+this.getString(R.string.activity_data_notes)+"</b>";
		CYCLE  = "<b>"+this.getString(R.string.activity_data_cycle)+": </b>";
		NA = this.getString(R.string.activity_data_n_a);
		NEW_LINE  = "<br>";

		progressLayout = findViewById(R.id.layout_progress);
		// Hidden until an export starts; sendEmail hides it again on every path.
		progressLayout.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		this.setBackgroundById(R.id.layout_reports_titlebar);
		this.setBackgroundById(R.id.button_reports_back);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.applySkin();
	}

	/**
	 * Removes the attachment that sendEmail may have left in ptracker_notes, then leaves the
	 * screen; with storage unmounted or no file, it just goes back.
	 */
	public void backClick(View v)
	{
		String notesFilename = "notes.html";

		if(isExternalStorageWritable())
		{
			File notesDir = new File(Environment.getExternalStorageDirectory(), "ptracker_notes");

			Log.d("ActivityReports", "notesDir"+notesDir.getAbsolutePath());
			if(notesDir.exists())
			{
				Log.d("ActivityReports", "notesDir exits");
				File outputFile = new File(notesDir, notesFilename);
				Log.d("ActivityReports", "outputFile path->"+outputFile.getAbsolutePath());
				if(outputFile.exists())
				{
					Log.d("ActivityReports", "backClick:remove outputFile");
					outputFile.delete();
				}
			}
		}

		// Runs whether or not the file existed or could be deleted.
		this.onBackPressed();
	}

	/**
	 * The database queries and string building run off the calling thread; only the progress
	 * layout is changed here.
	 */
	public void exportNotesToEmail(View v)
	{
		progressLayout.setVisibility(View.VISIBLE);

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				exportNotes();
			}
		};
		thread.start();


	}

	/**
	 * For each period start in ascending order, builds one HTML chunk holding the start, the ends
	 * before the next start, the cycle length and the notes in that range. Pregnancy lines are
	 * appended, the list is reversed so they come first and the latest start follows, and notes
	 * dated before the first start go at the end.
	 */
	private void exportNotes()
	{
		StringBuilder dataNotesOrdered = new StringBuilder();
		this.periodsStart = ApplicationPeriodTrackerLite.getDatabaseUtilities().getStartPeriodsAsc();
		ArrayList<Periods> pregnPeriods = ApplicationPeriodTrackerLite.getDatabaseUtilities().getStartPeriodsWithPregnancyAsc();
		ArrayList<String> reverseOrder = new ArrayList<String>();

		if(!this.periodsStart.isEmpty())
		{
			for(int m=0; m<this.periodsStart.size(); m++)
			{
				StringBuilder dataNotes = new StringBuilder();

				Periods p = this.periodsStart.get(m);

				// Only type 0 records print a start line; for other types the chunk begins at the
				// end line.
				if(p.getType() == 0)
				{
					dataNotes.append(PERIOD_START+getDateS(p.getYyyymmdd(), true)+NEW_LINE);
				}

				//period end
				if((m+1) < periodsStart.size())
				{
					// End records are looked up between this start and the next one, so every end
					// falls under the latest start that precedes it.
					periodsEnd = ApplicationPeriodTrackerLite.getDatabaseUtilities().getEndPeriodsBetween(p.getYyyymmdd(), periodsStart.get(m+1).getYyyymmdd());
				}
				else
				{
					// The last start has no successor, so a fixed upper bound stands in for the
					// next start.
					periodsEnd = ApplicationPeriodTrackerLite.getDatabaseUtilities().getEndPeriodsBetween(p.getYyyymmdd(),  20601111);
				}

				if(!periodsEnd.isEmpty())
				{
					for(Periods endP : periodsEnd)
					{
						dataNotes.append(PERIOD_END+getDateS(endP.getYyyymmdd(), true)+NEW_LINE);
					}
				}
				else
				{
					// A start with no matching end still gets an end line showing the N/A text.
					dataNotes.append(PERIOD_END+NA+NEW_LINE);
				}

				//cycle
				if((m+1) < periodsStart.size())
					dataNotes.append(CYCLE+getCycle(p.getYyyymmdd(), periodsStart.get(m+1).getYyyymmdd())+NEW_LINE);
				else
					dataNotes.append(CYCLE+NA+NEW_LINE);

				//notes
				ArrayList<Ptnotes2> notes;
				// Notes are grouped by the same start-to-next-start window as the end records.
				if((m+1) < periodsStart.size())
				{
					notes = ApplicationPeriodTrackerLite.getDatabaseUtilities().getPtnotes2Between(p.getYyyymmdd(), periodsStart.get(m+1).getYyyymmdd());
				}
				else
				{
					notes = ApplicationPeriodTrackerLite.getDatabaseUtilities().getPtnotes2Between(p.getYyyymmdd(),  20501111);
				}

				if(!notes.isEmpty())
				{
					dataNotes.append(NOTES+NEW_LINE);
					dataNotes.append(addNotes(notes));
				}

				//add
				reverseOrder.add(dataNotes.toString());
			}

			//pregnancy
			if(!pregnPeriods.isEmpty())
			{
				// Each type 3 record adds one line, and every such line carries the same estimated
				// due date from the application, or N/A when it is -1.
				for(Periods pre : pregnPeriods)
				{
					if(pre.getType() == 3)
					{
						if(ApplicationPeriodTrackerLite.getEstimatedBabyDate() != -1)
							reverseOrder.add(PREGNANCY+getString(R.string.activity_data_due)+getDateS(ApplicationPeriodTrackerLite.getEstimatedBabyDate(), true)+")"+NEW_LINE);
						else
							reverseOrder.add(PREGNANCY+NA+NEW_LINE);
					}
				}
			}

			//reverse order
			ArrayList<String> order = new ArrayList<String>();
			// Example: starts A, B, C and one pregnancy P give reverseOrder [A, B, C, P], so the
			// output order is P, C, B, A.
			if(!reverseOrder.isEmpty())
			{
				for(int x=reverseOrder.size()-1; x>-1; x--)
				{
					order.add(reverseOrder.get(x));
				}
			}

			//add everything to string builder
			if(!order.isEmpty())
			{
				for(String s : order)
				{
					dataNotesOrdered.append(s);
				}
			}

			//notes dated before the first period
			ArrayList<Ptnotes2> notes = ApplicationPeriodTrackerLite.getDatabaseUtilities().getPtnotes2Between(20001111, periodsStart.get(0).getYyyymmdd());

			// Notes before the first start get their own block with N/A start, end and cycle lines
			// so they are not lost.
			if(!notes.isEmpty())
			{
				dataNotesOrdered.append(PERIOD_START+NA+NEW_LINE);
				dataNotesOrdered.append(PERIOD_END+NA+NEW_LINE);
				dataNotesOrdered.append(CYCLE+NA+NEW_LINE);
				dataNotesOrdered.append(NOTES+NEW_LINE);
				
				dataNotesOrdered.append(addNotes(notes));	
			}
		}
		else
		{
			// With no period starts at all, every note is exported under N/A headers, with no
			// notes heading.
			ArrayList<Ptnotes2> ptnotesNoPeriods = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPtnotes2();
			dataNotesOrdered.append(PERIOD_START+NA+NEW_LINE);
			dataNotesOrdered.append(PERIOD_END+NA+NEW_LINE);
			dataNotesOrdered.append(CYCLE+NA+NEW_LINE);
			dataNotesOrdered.append(addNotes(ptnotesNoPeriods));
		}

		// Stays empty when the built text has eight characters or fewer; otherwise the first eight
		// characters are cut so the mail does not open with two blank lines.
		String emailText = "";

		//drop the leading "<br><br>"
		if(dataNotesOrdered.toString().length() > 8)
			emailText = dataNotesOrdered.replace(0, 8, "").toString();

		final String text = emailText;
		// The final text is copied into a final local so the posted Runnable can capture it.
		handler.post(new Runnable()
		{
			public void run()
			{
				sendEmail(text);
			}
		});


	}

	/**
	 * Opens a share chooser for an email intent whose content is either the HTML converted by
	 * Html.fromHtml or, above 50000 characters, a file attachment.
	 */
	private void sendEmail(String emailText)
	{
		Log.d("sendEmail", "notes size->"+emailText.getBytes().length);
		// Done before the try so the progress layout is hidden whether the chooser opens, the
		// dialog shows or an exception is caught.
		progressLayout.setVisibility(View.INVISIBLE);

		try
		{
			Intent intent  = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));

			//long exports are sent as an attached file instead of the mail body
			if(emailText.length() <= 50000)
			{
				// Html.fromHtml turns the br and b tags into styled text, so the body shows line
				// breaks and bold headings.
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));
			}
			else
			{
				String notesFilename = "notes.html";
				File outputFile = null;

				// The attachment needs mounted, writable external storage; a read-only mount also
				// takes the dialog path.
				if(isExternalStorageWritable())
				{
					File notesDir = new File(Environment.getExternalStorageDirectory(), "ptracker_notes/");

					if(!notesDir.exists())
					{
						notesDir.mkdirs();
					}

					outputFile = new File(notesDir, notesFilename);
					outputFile.createNewFile();
					BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
					writer.write(emailText);
					writer.close();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.export_notes_error);
					builder.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();							
						}
					}); 
					Dialog dialog = builder.create();
					dialog.show();
					// Returns without starting the chooser, so no mail is offered when the file
					// cannot be written.
					return;
				}

				if(outputFile != null)
				{
					// A file Uri is attached only after the file has been written and closed.
					Uri notesUri = Uri.fromFile(outputFile);
					intent.putExtra(Intent.EXTRA_STREAM, notesUri);
				}

			}
			startActivity(Intent.createChooser(intent, ""));	


		}
		catch(Exception ex)
		{
			// Any failure while writing the file or starting the chooser ends in a Toast with the
			// export error text.
			ex.printStackTrace();
			Toast.makeText(this, R.string.export_notes_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True only for MEDIA_MOUNTED; every other state, including MEDIA_MOUNTED_READ_ONLY, gives
	 * false.
	 */
	public boolean isExternalStorageWritable() 
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			return true;
		} 
		return false;
	}


	private String getDateS(int yyyymmdd, boolean showYear)
	{
		return CalendarView.getDateString(yyyymmdd, showYear);	
	}

	/**
	 * Returns 0 when the end value is below the start value; otherwise the day count comes from
	 * CalendarView.getDifferenceInDays for the two dates.
	 */
	private int getCycle(int yyyymmddSTART, int yyyymmddEND)
	{
		if(yyyymmddEND >= yyyymmddSTART)
			return CalendarView.getDifferenceInDays(CalendarView.getCalendarFromYyyymmdd(yyyymmddEND), 
					CalendarView.getCalendarFromYyyymmdd(yyyymmddSTART)); 

		return 0;
	}

	/**
	 * Renders each note as one HTML line group: the date without the year, then remark, symptoms,
	 * moods, pills, temperature, weight, fertility details, ovulation and the intimate mark, each
	 * only when present, ending in a line break.
	 */
	private String addNotes(ArrayList<Ptnotes2>notes)
	{
		StringBuilder dataNotes = new StringBuilder();

		if(!notes.isEmpty())
		{
			for(Ptnotes2 note : notes)
			{
				// Remark and symptom strings must be longer than one character to print, while
				// moods and pills print when non-empty.
				dataNotes.append(getDateS(note.getYyyymmdd(), false) +" - ");

				//remark
				if(note.getRemark() != null &&  note.getRemark().length() > 1)
				{
					dataNotes.append(note.getRemark() +" ");
				}

				//symptoms
				if(note.getSymptoms() != null && note.getSymptoms().length() > 1)
				{
					String symptoms = "";
					// Symptoms are stored as comma-separated id:amount pairs; amounts 0, 1 and 2
					// become light, medium and heavy, so "3:1,5:0" gives "Name (medium), Name
					// (light)" with translated names.
					String[] symplomS = note.getSymptoms().split(",");
					for(int i=0; i<symplomS.length; i++)
					{
						String id = symplomS[i].split(":")[0];
						String amount = symplomS[i].split(":")[1];

						if(amount.equals("0")) amount= this.getString(R.string.light);
						if(amount.equals("1")) amount= this.getString(R.string.medium);
						if(amount.equals("2")) amount= this.getString(R.string.heavy);

						String name = ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomNameById(id);
						name = TranslationHelper.getTranslation(name, this);
						symptoms += name+" "+ "("+amount+")" + ", ";
					}

					// Each name is followed by ", ", so the last two characters are cut; the moods
					// and pills lists are trimmed the same way.
					dataNotes.append(this.getString(R.string.activity_data_symptoms) + symptoms.substring(0, symptoms.length()-2));
				}

				//moods
				if(note.getMoods() != null && note.getMoods().length() > 0)
				{
					String moodString = "";
					String[] moods = note.getMoods().split(",");
					for(int i=0; i<moods.length; i++)
					{
						String name = ApplicationPeriodTrackerLite.getDatabaseUtilities().getMoodNameById(moods[i]);
						name = TranslationHelper.getTranslation(name, this);
						moodString += name + ", ";
					}

					dataNotes.append(this.getString(R.string.activity_data_moods) + moodString.substring(0, moodString.length()-2));
				}

				//pills
				if(note.getPills() != null && note.getPills().length() > 0)
				{
					String pillString = "";
					String[] pills = note.getPills().split(",");
					for(int i=0; i<pills.length; i++)
					{
						String name = ApplicationPeriodTrackerLite.getDatabaseUtilities().getPillNameById(pills[i]);
						pillString += name + ", ";
					}

					dataNotes.append(this.getString(R.string.activity_others_pills) +": " + pillString.substring(0, pillString.length()-2));
				}

				//temp
				if(note.getTemp() != 0)
				{
					// The stored temperature is shown as-is with the Celsius setting and converted
					// through celsiusToFahrenheit otherwise.
					if(ApplicationPeriodTrackerLite.isCelsius())
						dataNotes.append(NEW_LINE+ this.getString(R.string.activity_data_temp) +": " + note.getTemp() + this.getString(R.string.activity_data_temp_c));
					else
						dataNotes.append(NEW_LINE+ this.getString(R.string.activity_data_temp) +": " + ApplicationPeriodTrackerLite.celsiusToFahrenheit(note.getTemp()) + this.getString(R.string.activity_data_temp_f));
				}

				//weight
				if(note.getWeight() != 0)
				{
					// The stored weight is shown as-is with the lbs setting and converted through
					// lbsToKg otherwise.
					if(ApplicationPeriodTrackerLite.isLbs())
						dataNotes.append(NEW_LINE+ this.getString(R.string.activity_data_weight) +": " + note.getWeight() + this.getString(R.string.activity_data_weight_lbs));
					else
						dataNotes.append(NEW_LINE+ this.getString(R.string.activity_data_weight) +": " + ApplicationPeriodTrackerLite.lbsToKg(note.getWeight()) + this.getString(R.string.activity_data_weight_kg));
				}

				//cervical mucus and cervix
				StringBuilder builderTemp = new StringBuilder();
				
				// The fertility block, and the ovulation check inside it, runs only when cm is
				// non-zero or any cervix value differs from -1.
				if(note.getCm() != 0 || note.getCoOpening() != -1 || note.getCoPosition() != -1 || note.getCoTexture() != -1)
				{
					if(dataNotes.length() != 0)
						dataNotes.append(NEW_LINE);
				
                    if(note.getCm() != 0)
                    {
                    	builderTemp.append(this.getString(R.string.activity_others_fertility_cervix)+": ");
                    	builderTemp.append(ActivityOthersFertility.FertilityData.getCervicalMucusOriginal(note.getCm())+", ");
                    }
                    
                    if(note.getCoPosition() != -1 || note.getCoTexture() != -1 || note.getCoOpening() != -1)
                    {
                        // Within the block, each cervix value is printed only when it is non-zero.
                        if(note.getCoPosition() != 0) 
                        builderTemp.append(ActivityOthersFertility.FertilityData.getCoPosition(note.getCoPosition())+", ");
                        if(note.getCoTexture() != 0) 
                        builderTemp.append(ActivityOthersFertility.FertilityData.getCoTexture(note.getCoTexture())+", ");
                        if(note.getCoOpening() != 0) 
                        builderTemp.append(ActivityOthersFertility.FertilityData.getCoOpening(note.getCoOpening()));
                    }

                    String text = builderTemp.toString();
                    // Drops the trailing ", " left by whichever part was added last.
                    if(text.endsWith(", "))text = text.substring(0,text.length()-2);
                    
                    dataNotes.append(text);
                    
                    if(dataNotes.length() != 0)
                		dataNotes.append(NEW_LINE);
                    
                    //ovulation
    				if(ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(note.getYyyymmdd(), 4))
    				{
    					// Ovulation is shown when a type 4 period record exists on the note's
    					// date.
    					dataNotes.append(this.getString(R.string.activity_data_notes)+": ");
    					dataNotes.append(this.getString(R.string.activity_others_fertility_ovul));
    				} 
				} 


				//intimate
				if(note.getIntimate() == 1)
				{
					dataNotes.append(this.getString(R.string.activity_data_intimate));
				}
				
				// Closes each note so the next note starts on its own line.
				dataNotes.append(NEW_LINE);
			}
		}

		return dataNotes.toString();
	}
}
