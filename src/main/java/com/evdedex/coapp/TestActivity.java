/*
 * Shows the activity_test layout with its test button made visible on creation. Tapping the button
 * hides it, with no other effect.
 */
package com.evdedex.coapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.StatusBarAwareActivity;

public class TestActivity extends StatusBarAwareActivity
{
    private Button testButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(CoAppResources.LayoutResources.activity_test);

        testButton = (Button)findViewById(CoAppResources.IdResources.test_button);
        testButton.setVisibility(View.VISIBLE);
        testButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // GONE also removes the button from layout, and nothing here shows it again until
                // onCreate runs anew.
                testButton.setVisibility(View.GONE);
            }
        });
    }
}
