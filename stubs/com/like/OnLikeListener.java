// Stand-in for OnLikeListener of the LikeButton library (com.like), written from the app's callers.
package com.like;

/**
 * Told when a tap on a LikeButton likes or unlikes it.
 */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
