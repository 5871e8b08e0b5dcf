/*
 * Keeps fetched User objects in memory by id in one eagerly created instance, so a profile can be
 * shown before its network reload.
 */
package bz.goom.peach.profile;

import bz.goom.peach.request.model.User;

import java.util.HashMap;

public class UserManager {

    private HashMap<String, User> mUserMap = new HashMap<String, User>();

    private static UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }


    public void putUser(User user) {

        // A later put with the same id replaces the earlier entry.
        mUserMap.put(user.getId(), user);
    }

    public User getUser(String id) {
        return mUserMap.get(id);
    }
}
