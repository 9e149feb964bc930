/*
 * Sets the layout and, on first creation only, puts a new SponsorsFragment into R.id.content,
 * forwarding the launching intent's extras unchanged.
 */
package com.briterio.sponsors.presentation;

import android.os.Bundle;

import com.briterio.base.view.CoreActivity;
import com.briterio.sponsors.R;

/**
 * Hosts the SponsorsFragment, which the sponsors NavigationManager opens by intent; the intent's
 * extras become the fragment's arguments.
 */
public class SponsorsActivity extends CoreActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sponsors_activity);

        // On recreation the fragment manager restores the previous fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null)
        {
            SponsorsFragment fragment = new SponsorsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment)
                    .commit();
        }
    }
}
