/*
 * Shows the credits screen, where each of three logo views opens a web page inside the app's
 * webview activity when tapped. onCreate sets up the layout and toolbar, then finds the logos and
 * registers this activity as their click listener. onClick tells the logos apart by object
 * identity and picks a URL: the partner link comes from the selected edition, and the other two
 * are fixed, with the second chosen by an app flag. open() hands the URL to the webview activity.
 */
package com.briterio.credits.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreActivity;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.webview.view.WebviewActivity;

/**
 * Credits
 */
public class CreditsActivity extends CoreActivity implements View.OnClickListener {

	View imgPartner;

	View imgBriterio;

	View imgNov5;

	/** {@inheritDoc} */
	@Override protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_activity);
        setToolbarTitle(getString(R.string.credits_title));
        injectViews();
		if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ico_back_bidirection));
        }

		// These lookups need setContentView to have run first, or they return null and the
		// setOnClickListener calls below throw.
		imgPartner = ButterKnife.findById(this, R.id.img_partner);
		imgBriterio = ButterKnife.findById(this, R.id.img_briterio);
		imgNov5 = ButterKnife.findById(this, R.id.img_nov5);

		imgPartner.setOnClickListener(this);
		imgBriterio.setOnClickListener(this);
		imgNov5.setOnClickListener(this);
	}

    @Override
    public void onClick(final View view)
	{
		// The identity checks work only because these fields hold the same view objects that were
		// registered as listeners in onCreate.
		if(view == imgPartner)
		{
			// getEdition() may return null when no edition is selected, so the partner_uri read
			// below checks for that.
			final Edition edition = DataProviders.from(this).get(EditionDataProvider.class).getEdition();
			open(edition == null ? null : edition.partner_uri);
		}

		else if(view == imgBriterio)
		{
			if(CoreApp.from(this).isBeatswitchApp())
			{
				open("https://www.beatswitch.com");
			}
			else
			{
				open("https://briterio.com");
			}
		}

		else if(view == imgNov5)
		{
			open("https://www.selrania.co");
		}
	}

	/**
	 * A null URL does nothing, so an edition without a partner link makes that logo inert. Any
	 * exception while parsing the URL or starting the activity is caught, and the user stays on
	 * this screen.
	 */
	private void open(@Nullable final String url)
	{
		if(url == null)
		{
			return;
		}

		try
		{
			final Intent intent = new Intent(this, WebviewActivity.class);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		catch (final Exception e)
		{
		}
	}

}
