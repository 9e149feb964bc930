/*
 * Shows the sponsors list and keeps it current for the lifetime of the fragment's view. Setting up
 * the view subscribes a receiver to the sponsors data provider, and that receiver only reloads the
 * list from the provider. onDestroyView unsubscribes it, so each subscription spans exactly one
 * view.
 */
package com.briterio.sponsors.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreFragment;
import com.briterio.sponsors.R;
import com.briterio.sponsors.model.provider.SponsorsDataProvider;
import com.briterio.sponsors.view.SponsorsListView;

/**
 * The sponsors screen: the sponsors' logos by priority, reloaded after every sponsors sync.
 */
public class SponsorsFragment extends CoreFragment
{
    /**
     * Assigned in onViewCreated before the receiver is subscribed, so the receiver and
     * onDestroyView both find it set.
     */
    private SponsorsDataProvider mDataProvider;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            reload();
        }
    };

    public SponsorsFragment()
    {
        super(R.layout.sponsors_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.txt_toolbar_title)).setText(R.string.sponsors_title);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ico_back_bidirection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requireActivity().onBackPressed();
            }
        });

        mDataProvider = DataProviders.from(view.getContext()).get(SponsorsDataProvider.class);
        // Filled once right away, without waiting for a sync broadcast; only later changes arrive
        // through the subscription.
        reload();
        mDataProvider.subscribe(mReceiver);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Tracked on every start, so coming back to the screen from the background counts as
        // another view.
        Analytics.getAnalytics().trackSponsorsView();
    }

    @Override
    public void onDestroyView()
    {
        // Unsubscribed before the view goes, so later broadcasts stop reaching reload.
        mDataProvider.unsubscribe(mReceiver);
        super.onDestroyView();
    }

    private void reload()
    {
        // After the view is destroyed getView is null, and a broadcast arriving then changes
        // nothing.
        View view = getView();
        if (view != null)
        {
            ((SponsorsListView) view.findViewById(R.id.sponsors_list)).setCollection(mDataProvider.getAll());
        }
    }
}
