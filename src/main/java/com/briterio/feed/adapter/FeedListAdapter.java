/*
 * Feeds a RecyclerView with a header widget row followed by one row per Card read from a
 * CardDataProvider's cursor-backed collection. Adapter position 0 is the widget and position p
 * maps to card p-1, so getItemCount is the card count plus one and every lookup subtracts one.
 * Each card's type picks its ViewHolder class. Holders are started when attached and stopped when
 * detached. Analytics are reported when a card with a title becomes visible or is swiped away.
 * reloadData and onItemDismiss replace the collection, and close releases it.
 */
package com.briterio.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.feed.R;
import com.briterio.feed.viewholder.ArtistRecommendationCardViewHolder;
import com.briterio.feed.viewholder.ArtistUpdateCardViewHolder;
import com.briterio.feed.viewholder.CardViewHolder;
import com.briterio.feed.viewholder.CountdownCardViewHolder;
import com.briterio.feed.viewholder.FavReminderCardViewHolder;
import com.briterio.feed.viewholder.GoodbyeCardViewHolder;
import com.briterio.feed.viewholder.InfoCardViewHolder;
import com.briterio.feed.viewholder.InstagramCardViewHolder;
import com.briterio.feed.viewholder.LoginCardViewHolder;
import com.briterio.feed.viewholder.NewsCardViewHolder;
import com.briterio.feed.viewholder.PracticalCardViewHolder;
import com.briterio.feed.viewholder.PromoCardViewHolder;
import com.briterio.feed.viewholder.SocialCardViewHolder;
import com.briterio.feed.viewholder.WarningCardViewHolder;
import com.briterio.feed.viewholder.WidgetViewHolder;
import com.briterio.user.model.provider.RecommendationsProvider;

public class FeedListAdapter extends RecyclerView.Adapter
{
    /**
     * Serves both as the header row's type and as the fallback type when a position has no card.
     */
    private static final int VIEWTYPE_WIDGET = -2;

    private Context mContext;
    private CardDataProvider mCardDataProvider;
    private CursorCollection<Card> mCards;
    private Edition mEdition;

    public FeedListAdapter( @NonNull Context context )
    {
        mContext = context;

        DataProviders dataProviders = DataProviders.from( mContext );
        mCardDataProvider = dataProviders.get( CardDataProvider.class );
        mCards = mCardDataProvider.getAll();
        mEdition = dataProviders.get( EditionDataProvider.class ).getEdition();
    }

    public void reloadData()
    {
        Log.d( "Card", "FeedListAdapter.reloadData()" );
        // The previous collection is closed before being replaced, then all rows are rebound.
        if(mCards != null ){
            mCards.close();
        }
        mCards = mCardDataProvider.getAll();
        mEdition = DataProviders.from( mContext ).get( EditionDataProvider.class ).getEdition();
        notifyDataSetChanged();
    }

    //region Touch helper

    public void onItemDismiss( int position )
    {
        // Get card on position
        Card card = mCards.getItem( position - 1 );

        // onItemDismiss takes an adapter position, so the card is read at position-1. The card's
        // artist is removed from recommendations, and the data provider is told of the dismissal
        // even when the card is null. The collection is then re-read, and the row at the adapter
        // position, header included, is announced as removed.
        if( card != null ){
            String cardTypeName = card.getServerCardType();

            if( card.title != null ){
                Analytics.getAnalytics().trackCardSwiped( card.serverId, card.title, String.valueOf( card.card_type_server_type_id ), cardTypeName );
            }

            RecommendationsProvider recommendationsProvider = DataProviders.from( mContext ).get( RecommendationsProvider.class );
            recommendationsProvider.remove( (int)card.artist_id );
        }


        // notify data provider
        mCardDataProvider.notifyDismissed( card );
        // update collection and remove row
        mCards = mCardDataProvider.getAll();
        notifyItemRemoved( position );
    }

    public void close()
    {
        if( mCards != null )
        {
            mCards.close();
            // Nulled so getItemCount falls back to counting only the header row.
            mCards = null;
        }
    }

    //endregion

    @Override
    public int getItemViewType( int position )
    {
        // The card's card_type value becomes the view type directly, and onCreateViewHolder
        // matches it against the Card.TYPE_ constants.
        Card item;

        if( position == 0 )
            return VIEWTYPE_WIDGET;

        item = getCard( position );
        if( item != null )
            return (int)item.card_type;

        return VIEWTYPE_WIDGET;
    }

    /**
     * Both id forms are tagged in their last digit so they cannot collide: serverId "42" gives
     * 421, while a card with a non-numeric serverId and artist_id 7 gives 72. Positions without a
     * card use the superclass id.
     */
    @Override
    public long getItemId( int position )
    {
        Card card = getCard( position );

        // If serverId is digits only (long), use it as ID
        if( card != null && !TextUtils.isEmpty( card.serverId ) && TextUtils.isDigitsOnly( card.serverId ) )
        {
            // Keep serverId based ids apart from artistId based ids, so multiply by 10 and add 1
            return 1 + (Long.parseLong( card.serverId ) * 10);
        }
        else if( card != null ){
            // Keep artistId based ids apart from serverId based ids, so multiply by 10 and add 2
            return 2 + (card.artist_id * 10);
        }

        return super.getItemId( position );
    }

    /**
     * Returns null for the header position; every other position reads the collection at
     * position-1.
     */
    @Nullable
    private Card getCard( int position )
    {
        if( position == 0 )
            return null;

        return mCards.getItem( position - 1 );
    }

    /**
     * Each Card.TYPE_ constant has its own holder. A view type with no match throws, so a card
     * type added to Card needs a branch here.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType )
    {
        if( viewType == VIEWTYPE_WIDGET )
        {
            return new WidgetViewHolder( LayoutInflater.from( parent.getContext() ).inflate( R.layout.feed_item_widget, parent, false ) );
        }
        else if( viewType == Card.TYPE_WARNING )
        {
            return WarningCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_FAVREMINDER )
        {
            return FavReminderCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_INFO )
        {
            return InfoCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_SOCIALLINK )
        {
            return SocialCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_COUNTDOWN )
        {
            return CountdownCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_GOODBYE )
        {
            return GoodbyeCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_PRACTICAL )
        {
            return PracticalCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_ARTISTUPDATE )
        {
            return ArtistUpdateCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_ARTISTRECOMMENDATION )
        {
            return ArtistRecommendationCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_SOCIALLOGIN )
        {
            return LoginCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_INSTAGRAM )
        {
            return InstagramCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_NEWS )
        {
            return NewsCardViewHolder.from( parent );
        }
        else if( viewType == Card.TYPE_PROMO )
        {
            return PromoCardViewHolder.from( parent );
        }
        else
        {
            throw new IllegalStateException( "No ViewHolder Found" );
        }
    }

    /**
     * The widget row is emptied before each bind so widgets do not pile up. The performers feed
     * widget is requested first, and the music player widget only when that call returns null.
     */
    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position )
    {
        Card item;

        if( holder instanceof WidgetViewHolder )
        {
            ((ViewGroup) holder.itemView).removeAllViews();
            if( CoreApp.from( mContext ).getWidget( mContext, "com.briterio.performers", "feedwidget", (ViewGroup)holder.itemView, null ) == null )
            {
                CoreApp.from( mContext ).getWidget( mContext, "com.briterio.musicplayer", "feedwidget", (ViewGroup)holder.itemView, null );
            }
        }
        else
        {
            item = getCard( position );

            // A missing card leaves the holder bound to whatever it showed before.
            if( item == null )
                return;

            if( holder instanceof CardViewHolder )
            {
                //noinspection unchecked
                ((CardViewHolder) holder).bind( item );
            }
        }
    }

    @Override
    public void onViewRecycled( @NonNull RecyclerView.ViewHolder holder )
    {
        // Countdown holders are also stopped on recycle, besides the stop on detach, so a recycled
        // countdown does not keep running.
        if( holder instanceof CountdownCardViewHolder )
            ((CountdownCardViewHolder) holder).stop();
    }

    @Override
    public void onViewAttachedToWindow( @NonNull RecyclerView.ViewHolder holder )
    {
        if( holder instanceof CardViewHolder )
        {
            // start here and stop in onViewDetachedFromWindow bracket the time a card is on
            // screen, and visibility is reported again on each reattach, for example after
            // scrolling back.
            CardViewHolder h = (CardViewHolder)holder;
            h.start();

            // Report tracking, card is being viewed
            Card card = h.getCard();
            String cardTypeName = card.getServerCardType();
            if( card.title != null ){
                Analytics.getAnalytics().trackCardVisible( card.serverId, card.title, String.valueOf( card.card_type_server_type_id ), cardTypeName );
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow( @NonNull RecyclerView.ViewHolder holder )
    {
        if( holder instanceof CardViewHolder )
            ((CardViewHolder) holder).stop();
    }

    @Override
    public int getItemCount()
    {
        // The +1 is the header widget, so even with no collection the list shows one row.
        return (mCards != null ? mCards.size() : 0) + 1;
    }
}
