/*
 * Stores users so that each add first clears earlier users with the same userid, and finds users
 * by userid.
 */
package com.syrevan.xianka.db.Dao;

import com.syrevan.xianka.db.entity.User;
import com.syrevan.xianka.db.entity.User_;

import io.objectbox.Box;

import java.util.List;

public class UserDao {
    private Box<User> userBox;

    public UserDao(Box<User> userBox) {
        this.userBox = userBox;
    }

    public long addUser(User user) {
        // Removing all matches before the put keeps at most one stored user per userid, for adds
        // that go through here.
        List<User> users = findById(user.userid);
        if (users != null){
            userBox.remove(users);
        }
        return userBox.put(user);
    }

    public List<User> findById(String id) {
        return userBox.query().equal(User_.userid, id).build().find();
    }
}
