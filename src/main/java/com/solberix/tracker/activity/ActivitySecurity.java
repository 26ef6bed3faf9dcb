/*
 * Shows a toggle for passcode protection: switching it on opens ActivitySetPasscode with state 1,
 * and switching it off clears protection at once. onResume sets the toggle from the stored setting
 * while isFromResume is true, so that this change runs none of the listener's actions;
 * onPostResume clears the flag, so later taps act normally.
 */
package com.solberix.tracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

public class ActivitySecurity extends SuperActivity
{

    /**
     * True only between onResume and onPostResume, while the toggle is being synced in code.
     */
    private boolean isFromResume;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_security);


        ToggleButton passcode = (ToggleButton) findViewById(R.id.toggle_password);
        passcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!isFromResume)
                {
                    if (isChecked)
                    {
                        Intent intent = new Intent(ActivitySecurity.this, ActivitySetPasscode.class);
                        intent.putExtra("state", 1);
                        startActivity(intent);
                    }
                    else
                    {
                        // Turning protection off stores an empty passcode along with the disabled
                        // flag.
                        ApplicationPeriodTrackerLite.setPasswordProtect(false, "");
                    }
                }
            }
        });

    }

    public void backClick(View v)
    {
        onBackPressed();
    }

    public void passcodeHelpClick(View v)
    {
        Intent intent = new Intent(ActivitySecurity.this, ActivityPasscodeHelp.class);
        startActivity(intent);
    }

    @Override
    protected void applySkin()
    {
        skinName = ApplicationPeriodTrackerLite.getSkin();
        setBackgroundById(R.id.layout_security_titlebar);
        setBackgroundById(R.id.button_security_back);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        applySkin();

        isFromResume = true;

        ToggleButton passcode = (ToggleButton) findViewById(R.id.toggle_password);
        // Shows the stored setting again, for example after returning from ActivitySetPasscode.
        passcode.setChecked(ApplicationPeriodTrackerLite.isPasswordProtected());

	}

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        isFromResume = false;
    }

}
