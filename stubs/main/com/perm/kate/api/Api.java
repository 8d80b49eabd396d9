// Stand-in for the VK API wrapper (not served by any registry here): wall posts are kept in
// memory, each with an id of its own, instead of going to the VK service.
package com.perm.kate.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Api {
    /** One wall post as the stand-in keeps it. */
    public static class WallPost {
        public final long id;
        public final long ownerId;
        public final String token;
        public final String text;
        public final List<String> attachments;

        WallPost(long id, long ownerId, String token, String text, List<String> attachments) {
            this.id = id;
            this.ownerId = ownerId;
            this.token = token;
            this.text = text;
            this.attachments = attachments;
        }
    }

    public static final List<WallPost> posts = Collections.synchronizedList(new ArrayList<WallPost>());

    private final String accessToken;

    public Api(String accessToken, String apiId) {
        this.accessToken = accessToken;
    }

    public long createWallPost(long ownerId, String text, Collection<String> attachments, String services,
            boolean friendsOnly, boolean fromGroup, boolean signed, String lat, String lon,
            Long publishDate, Long postId) throws Exception {
        if (accessToken == null)
            throw new Exception("User authorization failed: no access_token passed");
        synchronized (posts) {
            long id = posts.size() + 1;
            List<String> kept = attachments == null ? new ArrayList<String>() : new ArrayList<String>(attachments);
            posts.add(new WallPost(id, ownerId, accessToken, text, kept));
            return id;
        }
    }
}
