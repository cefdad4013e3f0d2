/*
 * Builds the one DAO this schema has, CityBeanDao, for a single session. DaoMaster.newSession
 * passes its shared config map and an identity scope type. The session clones the CityBeanDao
 * config, so the cache set up next belongs to this session and not to the map every session of
 * that master shares.
 */
package com.garbenia.booking.greendao;

import com.garbenia.booking.bean.CityBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cityBeanDaoConfig;

    private final CityBeanDao cityBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Throws NullPointerException if the map has no CityBeanDao entry; DaoMaster's constructor
        // registers that class before any session can be made.
        cityBeanDaoConfig = daoConfigMap.get(CityBeanDao.class).clone();
        // With IdentityScopeType.Session, the default of the no-argument newSession, loaded
        // entities are cached by key within this session; None keeps no cache.
        cityBeanDaoConfig.initIdentityScope(type);

        cityBeanDao = new CityBeanDao(cityBeanDaoConfig, this);

        // Registering under CityBean.class lets the generic AbstractDaoSession methods find this
        // DAO from an entity's class.
        registerDao(CityBean.class, cityBeanDao);
    }

    public CityBeanDao getCityBeanDao() {
        return cityBeanDao;
    }
}
