/*
 * Keeps local tables of server card types and server cards in step with the REST API, and turns
 * them into the Card rows the app lists. A sync pages through card types, then through cards, then
 * rebuilds the list; each step moves on to the next whether it completed or failed. generateCards
 * combines the stored server cards with artist recommendations, and publish replaces the Card
 * table and sends a local broadcast that subscribers answer by calling getAll. The mPublished flag
 * is shared by sync, publish and subscribe, and tells a late subscriber whether a list is already
 * there. onCreate has to run before sync so the API service exists, and loadConfig before any list
 * can be built.
 */
package com.briterio.cards.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.api.CardsService;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.database.entity.ServerCard;
import com.briterio.cards.model.database.entity.ServerCardType;
import com.briterio.cards.model.database.repository.CardRepository;
import com.briterio.cards.model.database.repository.ServerCardRepository;
import com.briterio.cards.model.database.repository.ServerCardTypeRepository;
import com.briterio.core.CardsConfig;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.user.model.provider.RecommendationsProvider;
import com.briterio.user.model.provider.Triplet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit.RetrofitError;

/**
 * All card related operations go through here. From generating the cards to providing query results
 * (either from database or generated lists) to getting the data from the REST API.
 */
public class CardDataProvider extends DBDataProvider
{
    /**
     * ACTION is a compile-time constant, so it is already set here even though it is declared on
     * the next line.
     */
    public static final IntentFilter INTENT_FILTER = new IntentFilter(CardDataProvider.ACTION);
    public static final String ACTION = "com.briterio.cards.model.provider.CardDataProvider";

    /**
     * Stays null until loadConfig runs; while null, generateCards returns null and updateCardslist
     * publishes nothing.
     */
    private CardFactory mCardFactory;
    private CardsService mDataService;
    /**
     * Set to false when a sync starts and to true once publish has written the list and broadcast
     * it; subscribe reads it to decide whether to resend.
     */
    private boolean mPublished;

    @Override
    public void onCreate(@NonNull Context context)
    {
        super.onCreate(context);
        // Both paged sync calls send their requests through this service, so sync before onCreate
        // has no service to call.
        mDataService = Api.get(getContext()).create(CardsService.class);
    }

    @NonNull
    private ServerCardRepository getServerCardRepository()
    {
        return getRepository(ServerCard.class);
    }

    @NonNull
    private ServerCardTypeRepository getServerCardTypeRepository()
    {
        return getRepository(ServerCardType.class);
    }

    @NonNull
    private CardRepository getCardRepository()
    {
        return getRepository(Card.class);
    }

    public void loadConfig(@NonNull CardsConfig config)
    {
        mCardFactory = new CardFactory(config);
    }

    @Nullable
    public Card findCard(@NonNull String id)
    {
        return getCardRepository().findById(id);
    }

    @Nullable
    public ServerCard find(@NonNull String id)
    {
        return getServerCardRepository().findById(id);
    }

    /**
     * Queries the local database of the cards and returns the collection generated from this query
     */
    @NonNull
    public CursorCollection<Card> getAll()
    {
        // Sort keys in order of precedence: feedorder ascending, then priority ascending (the
        // server position that storeNewCards gives), then start_date newest first.
        List<OrderBy> orderList = new Vector<>();
        orderList.add(OrderBy.create("feedorder", Order.ASC));
        orderList.add(OrderBy.create("priority", Order.ASC));
        orderList.add(OrderBy.create("start_date", Order.DESC));
        // Only rows with hiddenByUser equal to 0 are selected, so a card passed to notifyDismissed
        // disappears from the next collection built here.
        return new CursorCollection<>(this.getCardRepository(), this.getCardRepository().cursorFindBy(new HashMap<String, String>(){{
            put("hiddenByUser", "0");
        }}, orderList));
    }

    public void notifyDismissed(@Nullable Card card)
    {
        if( card == null )
            return;

        // The flag is set on the object before the update, so the caller's instance is marked
        // hidden even if the update does not go through.
        card.hiddenByUser = true;
        try{
            getCardRepository().update(card);
        } catch(Exception e){}
    }

    /**
     * Subscribe to broadcasts published by this card provider. Receivers of this broadcast can then
     * query the collection to populate lists. If a list was already published, the broadcast is
     * sent again right away.
     */
    public void subscribe(@NonNull BroadcastReceiver receiver)
    {
        // The receiver is registered before the resend below, so it is among those that receive
        // it; the resend goes to every registered subscriber, not just this one.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, CardDataProvider.INTENT_FILTER);
        if( mPublished ){
            ServiceProvider.get(LoggingService.class).log("Card", "Already published, resending broadcast");
            Intent intent = new Intent(CardDataProvider.ACTION);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }

    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver)
    {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * Starts the process synchronizing with the REST API and afterwards re-generates all
     * resulting cards.
     */
    public void sync(boolean forced)
    {
        // Cleared first, so receivers that subscribe during the sync get no resend until publish
        // has stored the new list.
        mPublished = false;
        ServiceProvider.get(LoggingService.class).log("Card", "mPublished = false");
        // Festival, edition and child edition are read from the Api once here and kept by the
        // callbacks of both paged calls.
        this.syncServerCardTypes(Api.festival(getContext()), Api.edition(getContext()), Api.childEdition(getContext()), forced);
    }

    /**
     * Load Server-data for card types
     */
    private void syncServerCardTypes(@NonNull final String festival, @NonNull final String edition, @Nullable final String childEdition, final boolean forced)
    {
        new PagedCall<ServerCardType>()
        {
            @Override
            protected ApiResult<ServerCardType> onCall(int page)
            {
                // Page size is 100; the first page is requested with a null page parameter, later
                // pages with their number.
                return mDataService.getCardTypes(festival, edition, childEdition, 100, page == 1 ? null : page);
            }

            @Override
            protected boolean onReceivedObject(@NonNull ServerCardType serverCardType, @Nullable Calendar lastSyncDate)
            {
                // A non-empty deleted_at means the type was deleted on the server, so the local
                // row is removed; otherwise it is inserted or updated. Either way, the date that
                // applies is announced to the paged call.
                if( !TextUtils.isEmpty(serverCardType.deleted_at) )
                {
                    this.announceModificationDate(serverCardType.deleted_at);
                    getServerCardTypeRepository().deleteById(serverCardType.getId());
                }
                else
                {
                    this.announceModificationDate(serverCardType.modified_at);
                    getServerCardTypeRepository().addOrUpdate(serverCardType);
                }
                // The value returned is the result of comparing the date that applies (deleted_at
                // if set, else modified_at) with the last sync date; it goes back to PagedCall.
                return this.isDateBeforeModifiedDate(TextUtils.isEmpty(serverCardType.deleted_at) ? serverCardType.modified_at : serverCardType.deleted_at, lastSyncDate);
            }

            @Override
            protected void onFailure(int atPage, RetrofitError error)
            {
                super.onFailure(atPage, error);
                // A failure here does not stop the sync: cards are still fetched, and matched
                // against whatever types are already stored.
                syncServerCards(festival, edition, childEdition, forced);
            }

            @Override
            protected void onCompleted()
            {
                super.onCompleted();
                syncServerCards(festival, edition, childEdition, forced);
            }
        }.start(getContext(), ServerCardType.class, "cardtypesettings");
    }

    // That's with `final`, cause we need this in the onCompleted callback. It's the backup of the
    // state directly before we fetch the new data from the API so that afterwards when everything
    // is done, we can throw out all Cards that were removed from the system (and therefore may not
    // exist on the server anymore)
    private void syncServerCards(@NonNull final String festival, @NonNull final String edition, @Nullable final String childEdition, boolean forced)
    {
        // Read before the first page is requested, so it holds every server card stored before
        // this sync, for removeAllOldData to compare with newData.
        final List<ServerCard> oldData = this.getServerCardRepository().findAll();
        new PagedCall<ServerCard>() {

            // Collects, in arrival order, only the cards marked published; it is filled page by
            // page and only used once paging completes.
            List<ServerCard> newData = new ArrayList<>();

            @Override
            protected ApiResult<ServerCard> onCall(int page) {
                // Cards are requested 25 per page, with the same null page parameter for the first
                // page as the card types.
                return mDataService.getCards(festival, edition, childEdition, 25, page == 1 ? null : page);
            }

            @Override
            protected boolean onReceivedObject(@NonNull ServerCard object, @Nullable Calendar lastSyncDate) {
                // Unpublished cards are neither kept nor announced, so a card unpublished on the
                // server drops out of newData and its local row is deleted on completion.
                if (object.published) {
                    newData.add(object);
                    this.announceModificationDate(object.modified_at);
                }

                return isDateBeforeModifiedDate(TextUtils.isEmpty(object.deleted_at) ? object.modified_at : object.deleted_at, lastSyncDate);
            }

            @Override
            protected void onFailure(int atPage, RetrofitError error) {
                super.onFailure(atPage, error);
                // On failure nothing is deleted or stored; the list is rebuilt from the server
                // cards already in the database.
                updateCardslist();
            }

            @Override
            protected void onCompleted() {
                super.onCompleted();
                // Stale rows are removed and the fresh ones stored before the rebuild, because
                // generateCards reads server cards from the database, not from newData.
                removeAllOldData(oldData, newData);
                storeNewCards();
                updateCardslist();
            }

            private void storeNewCards()
            {
                ServerCardRepository serverCardRepository = getServerCardRepository();

                int i = 0;
                for (ServerCard serverCard : this.newData)
                {
                    // set priority to its position inside the newData list. The later the
                    //  element was added, the higher the priority number. So sorting
                    //  ascending afterwards gives us the list as its displayed on the server
                    serverCard.priority = ++i;
                    // Example: three published cards arriving as A, B, C are stored with
                    // priorities 1, 2 and 3, and are replaced when a row with the same id already
                    // exists.
                    serverCardRepository.addOrReplace(serverCard);
                }
            }
        }.start(getContext(), ServerCard.class, "cards");
    }

    /**
     * Lists were successfully downloaded and should now be used to clear old data and add new entries
     */
    public void removeAllOldData(@NonNull List<ServerCard> oldData, @NonNull List<ServerCard> newData)
    {

        // Each old card is compared by id with every new card. Example: old ids {a, b, c} and new
        // ids {b, c, d} delete only a; d is stored afterwards by storeNewCards.
        for (ServerCard old : oldData) {
            boolean found = false;
            for (ServerCard newCard : newData) {
                if (old.getId().equals(newCard.getId())) {

                    found = true;
                    break;
                }
            }

            // if the new data doesn't need the old object anymore, remove it.
            if (!found) {
                getServerCardRepository().deleteById(old.getId());
            }
        }
    }

    /**
     * Builds the app cards from the stored server cards and the artist recommendations.
     * Returns null when no card configuration has been loaded yet.
     */
    @Nullable
    private List<Card> generateCards()
    {
        if (mCardFactory == null) {
            return null;
        }

        Edition edition = DataProviders.from(getContext()).get(EditionDataProvider.class).getEdition();
        List<Card> newCards = new ArrayList<>();
        // With no edition known, UNKNOWN is passed to the factory in place of a current edition
        // state.
        Edition.State editionState = edition != null ? edition.getCurrentState() : Edition.State.UNKNOWN;

        // Keep count on all cards and sort out those that hit the limit.
        Map<String, Integer> numCardType = new HashMap<>();

        // Iterate through all server based cards and create the corresponding app base ones
        CursorCollection<ServerCard> collection = new CursorCollection<>(this.getServerCardRepository(), this.getServerCardRepository().cursorFindAll());

        ServiceProvider.get(LoggingService.class).log("Card", "Server Cards: " + collection.size());

        for (int i = 0, length = collection.size(); i < length; ++i) {

            ServerCard serverCard = collection.getItem(i);

            long cardTypeId = -1; // init an impossible value

            // A card is built only from server cards that are active and have a card type
            // reference.
            if (serverCard != null && serverCard.isActive() && serverCard.serverCardType != null) {
                // The Card already stored for this server id, or null, is handed to the factory
                // with the server card and its type; a null result from the factory means no card.
                Card card = this.getCardRepository().findByServerId(serverCard.getId());
                card = mCardFactory.from(getContext(), editionState, serverCard, serverCard.serverCardType.get(), card);
                if (card != null) {
                    ServiceProvider.get(LoggingService.class).log("Card", "Card " + serverCard.id + " => " + card.getClass().getSimpleName());
                    cardTypeId = (int) serverCard.serverCardType.get().id;
                    // A missing key counts as 0, so the first card of a type stores 1.
                    int cardTypeCount = numCardType.containsKey(String.valueOf(cardTypeId)) ? numCardType.get(String.valueOf(cardTypeId)) : 0;

                    numCardType.put(String.valueOf(cardTypeId), cardTypeCount + 1);
                    newCards.add(card);
                } else {
                    ServiceProvider.get(LoggingService.class).log("Card", "Card" + serverCard.id + " => none");
                }
            } else {
                ServiceProvider.get(LoggingService.class).log("Card", "Card " + serverCard.id + " => none: !isActive() or serverCardType == null");
            }
        }


        collection.close();

        // Each triplet holds the artist id (first), the recommendation source (second) and an
        // optional third value that selects the factory overload below.
        List<Triplet<String, String, String>> artistIds = DataProviders.from(getContext()).get(RecommendationsProvider.class).getArtistIds();

        ArtistDataProvider artistProvider = DataProviders.from(getContext()).get(ArtistDataProvider.class);
        FavoritesDataProvider favoritesProvider = DataProviders.from(getContext()).get(FavoritesDataProvider.class);

        for (Triplet<String, String, String> recommendation : artistIds) {
            ServerCardType serverCardType;

            // The source picks the card type by name: spotify_recommended and spotify_suggestions
            // map to their own streaming types, and any other source to ArtistRecommendation.
            switch (recommendation.second){
                case "spotify_recommended":
                    serverCardType = getServerCardTypeRepository().findByName("MusicStreamingRecommendation");
                    break;
                case "spotify_suggestions":
                    serverCardType = getServerCardTypeRepository().findByName("MusicStreamingSuggestion");
                    break;
                default:
                    serverCardType = getServerCardTypeRepository().findByName("ArtistRecommendation");
            }

            // A recommendation whose type is not stored locally produces no card.
            if (serverCardType == null) {
                continue;
            }

            // Recommendations are turned into cards only for artists known to the artist provider
            // and not in the favorites.
            if (artistProvider.has(recommendation.first)) {
                // The artist id is parsed as a base-10 integer for the favorites lookup.
                int idFav = Integer.parseInt(recommendation.first, 10);

                if (!favoritesProvider.isFavorited(idFav)) {
                    // check whether the artist still has a performance that hasn't ended yet
                    CursorCollection<Performance> performances = artistProvider.getByArtists(recommendation.first);

                    if (performances != null) {
                        boolean currentPerformanceFound = false;

                        // The scan stops at the first performance whose end time is later than
                        // now; an artist with only finished performances gets no card.
                        for (Performance perf : performances) {

                            if (perf != null) {
                                long endMillis = perf.getEndMillis();
                                long currentMillis = System.currentTimeMillis();

                                if (endMillis > currentMillis) {
                                    currentPerformanceFound = true;
                                    break;
                                }
                            }
                        }
                        // Closed before the card is built, whether or not a current performance
                        // was found.
                        performances.close();

                        if (currentPerformanceFound) {
                            Card card;
                            // A non-empty third value selects the factory overload that takes it;
                            // otherwise the one without it is used.
                            if (!TextUtils.isEmpty(recommendation.third)) {
                                card = mCardFactory.from(getContext(), editionState, recommendation.first, recommendation.third, serverCardType, recommendation.second);
                            } else {
                                card = mCardFactory.from(getContext(), editionState, recommendation.first, serverCardType, recommendation.second);
                            }

                            int sourceCount = numCardType.containsKey(recommendation.second) ? numCardType.get(recommendation.second) : 0;

                            // The per-source count is compared with the type's list limit.
                            // Example: with a limit of 3, counts 0, 1 and 2 admit cards and the
                            // fourth recommendation from that source is dropped. Cards the factory
                            // returns already hidden by the user are skipped too.
                            if (card != null && !card.hiddenByUser && sourceCount < serverCardType.getListLimit()) {

                                numCardType.put(recommendation.second, sourceCount + 1);
                                // Marked unpublished here; publish sets the flag to true again
                                // when it writes the row.
                                card.published = false;

                                newCards.add(card);
                            }
                        }
                    }
                }
            }
        }
        ServiceProvider.get(LoggingService.class).log("Card", "CardsList " + newCards.size());
        return newCards;
    }
    private void publish(@NonNull List<Card> cards)
    {
        // The whole Card table is cleared first, so the stored list is exactly the one passed in,
        // in the order it was generated.
        this.getCardRepository().deleteAll();

        for( Card card : cards )
        {
            card.published = true;
            this.getCardRepository().add(card);
        }

        // Sent only after every row is written, so receivers calling getAll on the broadcast see
        // the new list.
        Intent intent = new Intent(CardDataProvider.ACTION);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        // Set after the broadcast, so subscribe resends to later subscribers only once this list
        // is stored.
        mPublished = true;
        ServiceProvider.get(LoggingService.class).log("Card", "mPublished = true");
    }

    /**
     * Synchronized: the launch's and the foreground's refreshes overlap and each ends here on its
     * own thread; a list built from the stored cards is published before the next is built (and
     * ServerCard.isActive shares one date format between them).
     */
    public synchronized void updateCardslist()
    {
        List<Card> cards = this.generateCards();
        // Without a loaded configuration, nothing is published and the previous Card rows and
        // mPublished stay as they are.
        if( cards == null) return;
        this.publish(cards);
    }

    /**
     * Clears the cards, server cards and card types; mPublished is left unchanged and no broadcast
     * is sent.
     */
    public void deleteAll()
    {
        this.getCardRepository().deleteAll();
        this.getServerCardRepository().deleteAll();
        this.getServerCardTypeRepository().deleteAll();
    }
}
