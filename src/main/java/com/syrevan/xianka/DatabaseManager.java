/*
 * Wraps an ObjectBox store behind five DAOs (users, search history, dynamics, call records and
 * filter keywords) and exposes one shared instance. init creates that instance without touching
 * the database. getInstance then opens it lazily: it fetches the application's BoxStore and builds
 * every DAO from the box for its entity. current returns the same instance without opening it, so
 * its DAOs stay null until getInstance has run once. Each data method except saveUserInfo checks
 * its DAO for null and then does nothing or returns null or an empty result.
 */
package com.syrevan.xianka;

import android.content.Context;
import android.text.TextUtils;

import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.db.Dao.CallRecordDao;
import com.syrevan.xianka.db.Dao.DynamicDao;
import com.syrevan.xianka.db.Dao.FilterDao;
import com.syrevan.xianka.db.Dao.SearchHistoryDao;
import com.syrevan.xianka.db.Dao.UserDao;
import com.syrevan.xianka.db.entity.CallRecord;
import com.syrevan.xianka.db.entity.Dynamic;
import com.syrevan.xianka.db.entity.Filter;
import com.syrevan.xianka.db.entity.SearchHistory;
import com.syrevan.xianka.db.entity.User;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
    private final Context context;
    /**
     * Shared instance, set by init and read by current and getInstance. init must run before
     * getInstance, or getInstance dereferences null.
     */
    private static DatabaseManager instance;
    /**
     * Null means the store is not open yet; open uses it as the guard that builds the DAOs once.
     */
    private BoxStore boxStore;
    private UserDao userDao;
    private SearchHistoryDao searchHistoryDao;
    private DynamicDao dynamicDao;
    private CallRecordDao callRecordDao;
    private FilterDao filterDao;

    public static DatabaseManager current() {
        return instance;
    }

    public DatabaseManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new DatabaseManager(context);
    }

    /**
     * Calls open every time, but open only does work until a non-null store has been obtained.
     */
    public static DatabaseManager getInstance() {
        instance.open();
        return instance;
    }

    /**
     * If MyApplication.getBoxStore() yields null, boxStore stays null and each create method
     * returns null. The next getInstance call then tries again.
     */
    private void open() {
        if (boxStore == null) {
            boxStore = MyApplication.getBoxStore();
            userDao = createUserDao();
            searchHistoryDao = createSearchHistoryDao();
            dynamicDao = createDynamicDao();
            callRecordDao = createCallRecordDao();
            filterDao = createFilterDao();
        }
    }

    /**
     * Each create method builds its DAO from the store's box for one entity type and returns null
     * when no store is open.
     */
    private UserDao createUserDao() {
        if (boxStore != null) {
            Box box = boxStore.boxFor(User.class);
            return new UserDao(box);
        }
        return null;
    }

    private SearchHistoryDao createSearchHistoryDao() {
        if (boxStore != null) {
            Box<SearchHistory> box = boxStore.boxFor(SearchHistory.class);
            return new SearchHistoryDao(box);
        }
        return null;
    }

    private DynamicDao createDynamicDao() {
        if (boxStore != null) {
            Box box = boxStore.boxFor(Dynamic.class);
            return new DynamicDao(box);
        }
        return null;
    }

    private CallRecordDao createCallRecordDao() {
        if (boxStore != null) {
            Box box = boxStore.boxFor(CallRecord.class);
            return new CallRecordDao(box);
        }
        return null;
    }

    private FilterDao createFilterDao() {
        if (boxStore != null) {
            Box box = boxStore.boxFor(Filter.class);
            return new FilterDao(box);
        }
        return null;
    }

    /**
     * Copies the response fields one by one into a new User and saves it; a null bean does
     * nothing. It calls userDao without a null check, so getInstance must have opened the store
     * first.
     */
    public void saveUserInfo(UserinfoResponse.UserinfoBean userinfoBean) {
        if (userinfoBean != null) {
            User user = new User();
            user.setUserid(userinfoBean.getUserid());
            user.setAge(userinfoBean.getAge());
            user.setIcon(userinfoBean.getIcon());
            user.setIsauth(userinfoBean.getIsauth());
            user.setIsfollow(userinfoBean.getIsfollow());
            user.setIsvip(userinfoBean.getIsvip());
            user.setNickname(userinfoBean.getNickname());
            user.setSecretphoto(userinfoBean.getSecretphoto());
            user.setSecretvideo(userinfoBean.getSecretvideo());
            user.setSex(userinfoBean.getSex());
            user.setStatus(userinfoBean.getStatus());
            user.setVirates(userinfoBean.getVirates());
            user.setVistatus(userinfoBean.getVistatus());
            user.setVorates(userinfoBean.getVorates());
            user.setVostatus(userinfoBean.getVostatus());
            user.setIsmaster(userinfoBean.getIsmaster());
            userDao.addUser(user);
        }
    }

    /**
     * Returns the first match for the id, or null when there is no DAO or no match.
     */
    public User findUserById(String id) {
        if (userDao != null) {
            List<User> findByIdResult = userDao.findById(id);
            if (findByIdResult != null && findByIdResult.size() > 0) {
                return findByIdResult.get(0);
            }
        }
        return null;
    }

    public void addUser(User user) {
        if (userDao != null) {
            userDao.addUser(user);
        }
    }

    /**
     * Null or empty text is ignored. When the term is already stored, the old record is deleted
     * before a fresh one is added, so a repeated term is re-added rather than stored beside its
     * old record.
     */
    public void addSearchHistory(String searchContent) {
        if (!TextUtils.isEmpty(searchContent)) {
            if (searchHistoryDao != null) {
                if (searchHistoryDao.findById(searchContent) != null) {
                    searchHistoryDao.delete(searchContent);
                    SearchHistory newHistory = new SearchHistory();
                    newHistory.setHistory(searchContent);
                    searchHistoryDao.addHistory(newHistory);
                } else {
                    SearchHistory newHistory = new SearchHistory();
                    newHistory.setHistory(searchContent);
                    searchHistoryDao.addHistory(newHistory);
                }
            }
        }
    }

    public void deleteSearchHistory(String searchContent) {
        if (!TextUtils.isEmpty(searchContent)) {
            if (searchHistoryDao != null) {
                searchHistoryDao.delete(searchContent);
            }
        }
    }

    /**
     * Caps the result at the last ten entries of loadAll. With 13 entries, subList(3, 13) returns
     * entries 3 to 12. The result is a view backed by the loaded list, and null comes back when
     * there is no DAO.
     */
    public List<SearchHistory> getSearchHistory() {
        if (searchHistoryDao != null) {
            List<SearchHistory> searchHistories = searchHistoryDao.loadAll();
            if (searchHistories != null && searchHistories.size() > 10) {
                int size = searchHistories.size();
                return searchHistories.subList(size - 10, size);
            }
            return searchHistories;
        }
        return null;
    }

    /**
     * An id that is already stored is saved again on its existing record rather than duplicated,
     * while an unknown id gets a new record. Empty ids are ignored.
     */
    public void saveDynamic(String dynamicid) {
        if (!TextUtils.isEmpty(dynamicid)) {
            if (dynamicDao != null) {
                Dynamic dynamicById = dynamicDao.findById(dynamicid);
                if (dynamicById != null) {
                    dynamicById.setDynamicid(dynamicid);
                    dynamicDao.addDynamic(dynamicById);
                } else {
                    Dynamic dynamic = new Dynamic();
                    dynamic.setDynamicid(dynamicid);
                    dynamicDao.addDynamic(dynamic);
                }
            }
        }
    }

    /**
     * True only for a non-empty id whose record the DAO finds.
     */
    public boolean hasDynamic(String dynamicid) {
        if (!TextUtils.isEmpty(dynamicid)) {
            if (dynamicDao != null) {
                Dynamic dynamicById = dynamicDao.findById(dynamicid);
                if (dynamicById != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addCallRecord(CallRecord callRecord) {
        if (callRecordDao != null) {
            callRecordDao.addCallRecord(callRecord);
        }
    }

    /**
     * Passes the flag straight to the DAO's status query and returns null when there is no DAO.
     */
    public List<CallRecord> getCallRecords(boolean isMissed) {
        if (callRecordDao != null) {
            return callRecordDao.findByStatus(isMissed);
        }
        return null;
    }

    /**
     * Loads the records with the given status and deletes exactly that list, skipping the delete
     * call when nothing matches.
     */
    public void deleteCallRecords(boolean isMissed) {
        if (callRecordDao != null) {
            List<CallRecord> callRecords = callRecordDao.findByStatus(isMissed);
            if (callRecords != null && callRecords.size() > 0) {
                callRecordDao.delete(callRecords);
            }
        }
    }

    /**
     * Null or empty keyword lists are never passed to the DAO.
     */
    public void saveFilters(List<String> keywords) {
        if (keywords != null && keywords.size() > 0 ) {
            if (filterDao != null) {
                filterDao.addFilters(keywords);
            }
        }
    }

    /**
     * Never returns null; with no DAO or no stored filters the list is just empty. ImManager reads
     * it for incoming messages whose target id starts with youzu.
     */
    public List<String> getFilterKeywords() {
        List<String> keywords = new ArrayList<>();
        if (filterDao != null) {
            List<Filter> filters = filterDao.findFilters();
            if (filters != null && filters.size() > 0) {
                for (Filter filter : filters) {
                    keywords.add(filter.getKeyword());
                }
            }
        }
        return keywords;
    }

    /**
     * Has an empty body, so the call from ImManager's token-incorrect callback has no effect.
     */
    public void reserved() {
    }
}
