/*
 * Wraps the city table in helpers to insert, update, delete and query cities, and each helper gets
 * the session from DaoManager at the time it is called. The constructor must run first, because
 * that is where DaoManager is initialised with the Context. Writes go through insertOrReplace, so
 * a city whose uniqueId already exists replaces the old row. Several write helpers return success
 * as a boolean and print any exception instead of rethrowing it. Queries combine their where()
 * conditions with AND and filter on string flags, such as IsAirline "1" and IsChange "0", and on
 * fixed cityType and cityAndAirlineType values.
 */
package com.garbenia.booking.greendao;

import android.content.Context;
import android.util.Log;

import com.garbenia.booking.bean.CityBean;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class CityDBUtils {
    private static final String TAG = CityDBUtils.class.getSimpleName();

    private DaoManager mManager;
    private CityBeanDao cityBeanDao;


    /**
     * Every other method depends on mManager having been initialised here.
     */
    public CityDBUtils(Context context) {
        mManager = DaoManager.getInstance();
        mManager.init(context);
    }


//    增
    public boolean insertCity(CityBean city) {
        // insertOrReplace returns the row id, or -1 when SQLite reports a failure. An exception is
        // not caught here and reaches the caller.
        long result = mManager.getDaoSession().insertOrReplace(city);
        boolean isInsertSuccess = true;
        if (result == -1) {
            isInsertSuccess = false;
        } else {
            isInsertSuccess = true;
        }
        Log.i(TAG, "insert City :"+isInsertSuccess+"-->"+city.toString());

        return isInsertSuccess;
    }
    
    public boolean insertMultCity(final List<CityBean> cityList) {
        boolean flag = false;
        try {
            // All inserts share one transaction. If any insert throws, runInTx rolls the whole
            // batch back and rethrows, so either every city is written or none is and the method
            // returns false. An empty list writes nothing and returns true.
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (CityBean city : cityList) {
                        mManager.getDaoSession().insertOrReplace(city);
                    }
                }
            });
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void updateCity(CityBean city) {
        // Calls the session directly, so any exception reaches the caller.
        mManager.getDaoSession().update(city);
    }

    public boolean updateIsAirline(CityBean city,String isAirline) {
        boolean flag = false;
        try {
            // The field is set before the write, so the object in memory keeps the new isAirline
            // even when update throws and false is returned.
            city.setIsAirline(isAirline);
            mManager.getDaoSession().update(city);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    
    public void updateIsChangeByCityAndAirlineType(String cityAndAirlineType) {
        // Each matching row is marked with isChange "0" and written back through insertCity one at
        // a time, not inside a transaction, so a failure part-way leaves the earlier rows marked.
        // Rows marked this way are the ones deleteCityByIsChangeAndCityAndAirlineType removes for
        // the same group.
        List<CityBean> data = queryAllCityByCityAndAirlineTypee(cityAndAirlineType);
        for(int i=0;i<data.size();i++){
            CityBean c = data.get(i);
            c.setIsChange("0");
            insertCity(c);
        }
       
    }

//    删
    public boolean deleteCity(CityBean city) {
        // The delete matches on the UNIQUE_ID column rather than a key, because this DAO has no
        // key.
        boolean flag = false;
        try {
            //按照id删除
            mManager.getDaoSession().queryBuilder(CityBean.class).where(CityBeanDao.Properties.UniqueId.eq(city.getUniqueId())).buildDelete().executeDeleteWithoutDetachingEntities();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean deleteCityByCityAndAirlineType(String cityAndAirlineType) {
        boolean flag = false;
        try {
            // Removes every row in the given group, whatever its isChange value.
            mManager.getDaoSession().queryBuilder(CityBean.class).where(CityBeanDao.Properties.CityAndAirlineType.eq(cityAndAirlineType)).buildDelete().executeDeleteWithoutDetachingEntities();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean deleteCityByIsChangeAndCityAndAirlineType(String cityAndAirlineType) {
        // Starts as true and becomes false only when an exception is caught, which gives the same
        // outcome as the other delete helpers.
        boolean flag = true;
        try {
            // Both conditions must hold, so only rows in this group whose isChange text is "0" are
            // deleted.
            mManager.getDaoSession().queryBuilder(CityBean.class).where(CityBeanDao.Properties.CityAndAirlineType.eq(cityAndAirlineType),CityBeanDao.Properties.IsChange.eq("0")).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public boolean deleteAll() {
        boolean flag = false;
        try {
            // Removes every city row, whatever its group.
            mManager.getDaoSession().deleteAll(CityBean.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

//    查
    public List<CityBean> queryAllCity() {
        return mManager.getDaoSession().loadAll(CityBean.class);
    }

    public List<CityBean> queryAllCityByUniqueId(CityBean city) {
        // Returns a list because UNIQUE_ID allows several NULLs; for a non-null id at most one row
        // can match.
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class).where(CityBeanDao.Properties.UniqueId.eq(city.getUniqueId()));
        return builder.build().list();
    }

    public CityBean queryCityById(long key) {
        return mManager.getDaoSession().load(CityBean.class, key);
    }

    public List<CityBean> queryCityByNativeSql(String sql, String[] conditions) {
        // greenDAO appends sql to its own SELECT of every column from the table, so sql must be a
        // clause such as WHERE NAME = ?, with each ? filled from conditions in order.
        return mManager.getDaoSession().queryRaw(CityBean.class, sql, conditions);
    }
    
    public List<CityBean> queryAllCityByCityType() {
        // Rows with any cityType other than these two are left out.
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.CityType.in("domestic-cities", "international-cities"));
        return builder.build().list();
    }
    
    public List<CityBean> queryCityByCityType(String cityType) {
        // isAirline must be exactly the text "1", so a row where it is NULL never matches.
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.CityType.eq(cityType),CityBeanDao.Properties.IsAirline.eq("1"));
        return builder.build().list();
    }
    
    
    public List<CityBean> queryAllCityByCityAndAirlineTypee(String cityAndAirlineType) {
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.CityAndAirlineType.eq(cityAndAirlineType));
        return builder.build().list();
    }
    
    public List<CityBean> queryCityByCityCodeCityAndAirlineTypee(String cityCode, String cityAndAirlineType) {
        // Both conditions must hold: the row needs the given cityCode and the given group.
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.CityCode.eq(cityCode), 
                        CityBeanDao.Properties.CityAndAirlineType.eq(cityAndAirlineType));
        return builder.build().list();
    }
    
    
    public List<CityBean> queryCityByCompleteName(String cityName) {
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.Name.eq(cityName),CityBeanDao.Properties.CityType.in("domestic-cities", "international-cities"));
        List<CityBean> list = builder.build().list();
        Log.e(TAG,"============================"+list);
        return list;
    }

    public List<CityBean> queryCityByNameAndCityType(String cityName,String cityType) {
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.Name.eq(cityName),CityBeanDao.Properties.CityType.eq(cityType),CityBeanDao.Properties.IsAirline.eq("1"));
        return builder.build().list();
    }

    public List<CityBean> queryCityByName(String cityName) {
        // like with a trailing % matches a prefix, so "Shang" finds "Shanghai". A % or _ inside
        // cityName also acts as a wildcard.
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.Name.like(cityName+"%"),CityBeanDao.Properties.CityType.in("domestic-cities","international-cities"),CityBeanDao.Properties.IsAirline.eq("1"));

        return builder.build().list();
    }

    public List<CityBean> queryCityBySpell(String cityName) {
        // Same prefix match as queryCityByName, but on the SPELL column.
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.Spell.like(cityName+"%"),CityBeanDao.Properties.CityType.in("domestic-cities","international-cities"),CityBeanDao.Properties.IsAirline.eq("1"));

        return builder.build().list();
    }
    
    public List<CityBean> queryAirlineByName(String airlineName,String cityCode) {
        // Searches within a single city: CityAndAirlineType must be "Airline-Cities", CityCode
        // must equal cityCode, and the name must start with airlineName.
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.Name.like(airlineName+"%"),CityBeanDao.Properties.CityAndAirlineType.eq("Airline-Cities"),CityBeanDao.Properties.CityCode.eq(cityCode));

        return builder.build().list();
    }
    
    public List<CityBean> queryAirlineBySpell(String airlineName,String cityCode) {
        // Same filters as queryAirlineByName, with the prefix matched against SPELL instead of
        // NAME.
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.Spell.like(airlineName+"%"),CityBeanDao.Properties.CityAndAirlineType.eq("Airline-Cities"),CityBeanDao.Properties.CityCode.eq(cityCode));

        return builder.build().list();
    }

    public List<CityBean> queryCityByTop9Hot() {
        // Sorts by HOT from highest to lowest and keeps the first 9 rows. Rows with equal HOT come
        // back in no set order, so which of them makes the cut at a tie can vary.
        QueryBuilder<CityBean> builder = mManager.getDaoSession().queryBuilder(CityBean.class)
                .where(CityBeanDao.Properties.CityType.in("domestic-cities","international-cities"),CityBeanDao.Properties.IsAirline.eq("1")).orderDesc(CityBeanDao.Properties.Hot).limit(9);

        List<CityBean> list = builder.build().list();
        Log.e(TAG,"============================"+list);
        return list;
    }
    
}
