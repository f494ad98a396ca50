/*
 * Hands out the app's data-access objects from one lazily created instance. Each getter builds its
 * DAO on the first call and keeps it in a field, because cacheDAOInstances starts true and nothing
 * here changes it. Later calls return the same object whatever context they pass. GetContext
 * prefers the context stored by setGlobalContext over the argument, so setGlobalContext should run
 * before init or any getter; otherwise the first caller's context is the one bound into each
 * cached DAO. init calls every getter once to build all seven DAOs up front.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;

import com.cn.quaroro.ems.db.dao.AddressDao;
import com.cn.quaroro.ems.db.dao.CityDao;
import com.cn.quaroro.ems.db.dao.MailQueryDao;
import com.cn.quaroro.ems.db.dao.MessageDao;
import com.cn.quaroro.ems.db.dao.MobileUniqueIdDao;
import com.cn.quaroro.ems.db.dao.UserDao;
import com.cn.quaroro.ems.db.dao.ZoneDao;

public class DaoFactory {

    private static DaoFactory instance = null;

    /**
     * Null until setGlobalContext is called; while it is null, each getter falls back to the
     * context it is given.
     */
    private Context globalContext = null;

    // 是否缓存DAO对象(不销毁)
    private boolean cacheDAOInstances = true;

    private DaoFactory() {

    }

    /**
     * The constructor is private, so this is the only way to get a factory; the first call creates
     * it and later calls return that same object.
     */
    public static DaoFactory getInstance() {
        if (instance == null) {
            instance = new DaoFactory();
        }

        return instance;
    }

    private UserDao userDao = null;
    private AddressDao addressDao = null;
    private CityDao cityDao = null;
    private ZoneDao zoneDao = null;
    private MailQueryDao mailqueryDao = null;
    private MessageDao messageDao = null;
    private MobileUniqueIdDao mobileUnique = null;

    /**
     * 初始化
     *
     * */
    public void init() {
        // Goes through getInstance(), which is this same object once the singleton exists. Each
        // getter therefore fills the matching field itself, and the assignment stores the same
        // reference again. If globalContext is still null here, every DAO is built with a null
        // context.
        this.cityDao = DaoFactory.getInstance().getCityDAO(globalContext);
        this.userDao = DaoFactory.getInstance().getUserDAO(globalContext);
        this.addressDao = DaoFactory.getInstance().getAddressDao(globalContext);
        this.zoneDao = DaoFactory.getInstance().getZoneDAO(globalContext);
        this.mailqueryDao = DaoFactory.getInstance().getMailQueryDAO(globalContext);
        this.messageDao = DaoFactory.getInstance().getMessageDao(globalContext);
        this.mobileUnique = DaoFactory.getInstance().getMobileUniqueIdDao(globalContext);
    }

    public UserDao getUserDAO(Context context) {
        UserDao returnValue;
        // Example: with no global context, getUserDAO(a) followed by getUserDAO(b) returns one
        // UserDao built with a, and b is ignored.
        if (cacheDAOInstances) {
            if (userDao == null) {
                userDao = new UserDao(GetContext(context));
            }

            returnValue = userDao;
        } else {
            returnValue = new UserDao(GetContext(context));
        }
        return returnValue;
    }

    public AddressDao getAddressDao(Context context) {
        AddressDao returnValue;
        if (cacheDAOInstances) {
            if (addressDao == null) {
                addressDao = new AddressDao(GetContext(context));
            }

            returnValue = addressDao;
        } else {
            returnValue = new AddressDao(GetContext(context));
        }
        return returnValue;
    }

    public CityDao getCityDAO(Context context) {
        CityDao returnValue;

        if (cacheDAOInstances) {
            if (cityDao == null) {
                cityDao = new CityDao(GetContext(context));
            }

            returnValue = cityDao;
        } else {
            returnValue = new CityDao(GetContext(context));
        }

        return returnValue;
    }

    public ZoneDao getZoneDAO(Context context) {
        ZoneDao returnValue;

        if (cacheDAOInstances) {
            if (zoneDao == null) {
                zoneDao = new ZoneDao(GetContext(context));
            }

            returnValue = zoneDao;
        } else {
            returnValue = new ZoneDao(GetContext(context));
        }

        return returnValue;
    }

    public MailQueryDao getMailQueryDAO(Context context) {
        MailQueryDao returnValue;

        if (cacheDAOInstances) {
            if (mailqueryDao == null) {
                mailqueryDao = new MailQueryDao(GetContext(context));
            }

            returnValue = mailqueryDao;
        } else {
            returnValue = new MailQueryDao(GetContext(context));
        }

        return returnValue;
    }

    public MessageDao getMessageDao(Context context) {
        MessageDao returnValue;

        if (cacheDAOInstances) {
            if (messageDao == null) {
                messageDao = new MessageDao(GetContext(context));
            }

            returnValue = messageDao;
        } else {
            returnValue = new MessageDao(GetContext(context));
        }

        return returnValue;
    }

    public MobileUniqueIdDao getMobileUniqueIdDao(Context context) {
        MobileUniqueIdDao returnValue;

        if (this.cacheDAOInstances) {
            if (mobileUnique == null) {
                mobileUnique = new MobileUniqueIdDao(GetContext(context));
            }

            returnValue = mobileUnique;
        } else {
            returnValue = new MobileUniqueIdDao(GetContext(context));
        }

        return returnValue;
    }

    /**
     * 取得Context
     *
     * @param context 上下文
     * @return 全局上下文不为空时返回全局上下文，否则返回传入的上下文
     */
    private Context GetContext(Context context) {
        // The argument is used only while no global context is set; once setGlobalContext has
        // stored a non-null value, passed-in contexts no longer matter.
        if (globalContext != null)
            return globalContext;
        else
            return context;
    }

    public Context getGlobalContext() {
        return globalContext;
    }

    /**
     * This affects only DAOs not yet cached; ones already built keep the context they were created
     * with.
     */
    public void setGlobalContext(Context context) {
        globalContext = context;
    }

}
