// Stand-in for Twitter Kit's TweetComposer (tweet-composer, not on Maven Central): keeps each tweet and broadcasts UPLOAD_SUCCESS.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TweetComposer {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String EXTRA_TWEET_ID = "EXTRA_TWEET_ID";

    /** Every tweet shown, oldest first. */
    public static final List<Tweet> tweets = Collections.synchronizedList(new ArrayList<Tweet>());

    public static final class Tweet {
        public final long id;
        public final String text;
        public final Uri image;

        Tweet(long id, String text, Uri image) {
            this.id = id;
            this.text = text;
            this.image = image;
        }
    }

    public static class Builder {
        private final Context context;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Tweet tweet;
            synchronized (tweets) {
                tweet = new Tweet(tweets.size() + 1, text, image);
                tweets.add(tweet);
            }
            Intent intent = new Intent(UPLOAD_SUCCESS);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_TWEET_ID, tweet.id);
            context.sendBroadcast(intent);
        }
    }
}
