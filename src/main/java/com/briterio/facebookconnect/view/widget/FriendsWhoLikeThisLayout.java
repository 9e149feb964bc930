/*
 * Shows up to five friend thumbnails and a "+N" counter for friends who like an artist, as a
 * custom LinearLayout whose child views come from inflated XML. One presenter in a static field is
 * shared by every instance of the layout; each instance registers itself with it on attach and
 * clears it on detach. setArtistId forwards the artist id and the five-friend limit to that
 * presenter. showFriends fills the thumbnails from a Friend list, loading each profile picture
 * from the Facebook Graph picture endpoint through Picasso.
 */
package com.briterio.facebookconnect.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.facebookconnect.R;
import com.briterio.facebookconnect.model.database.entity.Friend;
import com.briterio.facebookconnect.presenter.FriendsWhoLikeThisPresenter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class FriendsWhoLikeThisLayout extends LinearLayout
{
    /**
     * Static, so each FriendsWhoLikeThisLayout talks to the same presenter object, and the view it
     * holds is whichever instance attached or detached last.
     */
    private static final FriendsWhoLikeThisPresenter mPresenter = new FriendsWhoLikeThisPresenter();
    private static final int MAX_FRIENDS = 5;
    ImageView[] imgFriend;
    View moreContainer;
    TextView moreValue;

    private int mImageSize;

    public FriendsWhoLikeThisLayout( @NonNull Context context )
    {
        super( context );
        init( context, null );
    }

    public FriendsWhoLikeThisLayout( @NonNull Context context, @NonNull AttributeSet attrs )
    {
        super( context, attrs );
        init( context, attrs );
    }

    private void init( @NonNull Context context, @Nullable AttributeSet attrs )
    {
        // The 24dp size in pixels is used both as the width and height requested from the Graph
        // endpoint and as Picasso's resize target, so server and client sizes match.
        mImageSize = (int)ScreenUtils.dp2px( context, 24.0F );
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Array slots follow the order img_friend1 to img_friend5, and showFriends relies on this
        // having run so the array and container views are set.
        imgFriend = new ImageView[MAX_FRIENDS];
        imgFriend[0] = ButterKnife.findById( this, R.id.img_friend1 );
        imgFriend[1] = ButterKnife.findById( this, R.id.img_friend2 );
        imgFriend[2] = ButterKnife.findById( this, R.id.img_friend3 );
        imgFriend[3] = ButterKnife.findById( this, R.id.img_friend4 );
        imgFriend[4] = ButterKnife.findById( this, R.id.img_friend5 );

        moreContainer = ButterKnife.findById( this, R.id.more_container );
        moreValue = ButterKnife.findById( this, R.id.more_value );
    }

    public void setArtistId( @NonNull String artistId ){
        mPresenter.setArtistId( artistId, MAX_FRIENDS );
    }

    public void showFriends( @Nullable List<Friend> friends )
    {
        // The whole layout starts hidden, so a null or empty list returns early and leaves it
        // GONE.
        setVisibility( GONE );
        if( friends == null || friends.size() == 0) return;
        for( int i = 0; i < MAX_FRIENDS; i++ )
        {
            // All five slots are reset to INVISIBLE rather than GONE, so they keep their space;
            // only slots that get an image are shown again below.
            imgFriend[i].setVisibility( INVISIBLE );
        }
        Context context = getContext();
        for( int i = 0, len = Math.min( friends.size(), MAX_FRIENDS ); i < len; i++ )
        {
            // Cancels any earlier load into this slot so an older request cannot finish after the
            // new one and overwrite its image.
            Picasso.with( context ).cancelRequest( imgFriend[i] );
            final Friend friend = friends.get( i );
            // A null friend or one without a Facebook uid leaves its slot invisible, so the shown
            // thumbnails can have gaps.
            if( friend != null && !TextUtils.isEmpty( friend.facebook_uid ))
            {
                final String uri = "https://graph.facebook.com/" + friend.facebook_uid + "/picture?width=" + mImageSize + "&height=" + mImageSize;
                RequestCreator creator = Picasso.with( context )
                        .load( uri )
                        .placeholder( R.drawable.img_thumbs_friend )
                        .priority( Picasso.Priority.LOW );
                creator.resize( mImageSize, mImageSize )
                        .noFade()
                        .into( imgFriend[i] );
                imgFriend[i].setVisibility( VISIBLE );
            }
        }

        // With 8 friends, five thumbnails are filled and the counter reads "+3"; with 5 or fewer
        // the counter stays invisible.
        if( friends.size() <= MAX_FRIENDS )
        {
            moreContainer.setVisibility( INVISIBLE );
        }
        else
        {
            moreValue.setText( "+" + ( friends.size() - MAX_FRIENDS ) );
            moreContainer.setVisibility( VISIBLE );
        }
        setVisibility( VISIBLE );
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        mPresenter.attachView( this );
    }

    @Override
    protected void onDetachedFromWindow(){
        // The shared presenter's view is cleared before the superclass detaches.
        mPresenter.attachView( null );
        super.onDetachedFromWindow();
    }
}
