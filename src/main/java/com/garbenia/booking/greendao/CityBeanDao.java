/*
 * Maps CityBean objects to rows of the CITY_BEAN table for greenDAO, without any primary key. Each
 * entry in Properties has an ordinal that fixes three positions at once: the column's place in
 * createTable, its 1-based bind slot in bindValues (ordinal + 1) and its cursor column in
 * readEntity (offset + ordinal). The base DAO calls bindValues when it inserts or updates and
 * readEntity when it loads, so adding or moving a field means changing all of these together.
 * Because the key type is Void, the DAO gives rows no identity, and the only uniqueness rule is
 * the UNIQUE constraint on UNIQUE_ID.
 */
package com.garbenia.booking.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garbenia.booking.bean.CityBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CITY_BEAN".
*/
public class CityBeanDao extends AbstractDao<CityBean, Void> {

    /**
     * The SQL built below repeats this name as a quoted literal, so renaming the table means
     * changing those statements as well.
     */
    public static final String TABLENAME = "CITY_BEAN";

    /**
     * Properties of entity CityBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name. The flag is false for every property here, and each ordinal must match the column
         * order in createTable and the cursor order in readEntity.
         */
        public final static Property UniqueId = new Property(0, String.class, "uniqueId", false, "UNIQUE_ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Code = new Property(3, String.class, "code", false, "CODE");
        /**
         * A boolean can never be null, so the column is NOT NULL and bindValues always binds it as
         * 1 or 0.
         */
        public final static Property Inter = new Property(4, boolean.class, "inter", false, "INTER");
        public final static Property Country = new Property(5, String.class, "country", false, "COUNTRY");
        public final static Property CityCode = new Property(6, String.class, "cityCode", false, "CITY_CODE");
        public final static Property Spell = new Property(7, String.class, "spell", false, "SPELL");
        public final static Property Initial = new Property(8, String.class, "initial", false, "INITIAL");
        /**
         * Because hot is a primitive int, it is always bound and is read without a null check.
         * CityDBUtils sorts by it to pick the hottest cities.
         */
        public final static Property Hot = new Property(9, int.class, "hot", false, "HOT");
        public final static Property CityType = new Property(10, String.class, "cityType", false, "CITY_TYPE");
        public final static Property AirlineType = new Property(11, String.class, "airlineType", false, "AIRLINE_TYPE");
        public final static Property CityAndAirlineType = new Property(12, String.class, "cityAndAirlineType", false, "CITY_AND_AIRLINE_TYPE");
        public final static Property IsAirline = new Property(13, String.class, "isAirline", false, "IS_AIRLINE");
        public final static Property IsChange = new Property(14, String.class, "isChange", false, "IS_CHANGE");
    }


    public CityBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Use this constructor when the DAO belongs to a session. The single-argument form above
     * builds it without one.
     */
    public CityBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE_ID is the only constrained text column. SQLite still allows several NULLs in it,
        // so only non-null ids are kept distinct. An insertOrReplace that hits an existing
        // UNIQUE_ID deletes that row before writing the new one.
        db.execSQL("CREATE TABLE " + constraint + "\"CITY_BEAN\" (" +
                "\"UNIQUE_ID\" TEXT UNIQUE ," + // 0: uniqueId
                "\"TYPE\" TEXT," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"CODE\" TEXT," + // 3: code
                "\"INTER\" INTEGER NOT NULL ," + // 4: inter
                "\"COUNTRY\" TEXT," + // 5: country
                "\"CITY_CODE\" TEXT," + // 6: cityCode
                "\"SPELL\" TEXT," + // 7: spell
                "\"INITIAL\" TEXT," + // 8: initial
                "\"HOT\" INTEGER NOT NULL ," + // 9: hot
                "\"CITY_TYPE\" TEXT," + // 10: cityType
                "\"AIRLINE_TYPE\" TEXT," + // 11: airlineType
                "\"CITY_AND_AIRLINE_TYPE\" TEXT," + // 12: cityAndAirlineType
                "\"IS_AIRLINE\" TEXT," + // 13: isAirline
                "\"IS_CHANGE\" TEXT);"); // 14: isChange
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is missing succeeds silently; with false,
        // SQLite raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CITY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CityBean entity) {
        // The statement is reused from one entity to the next. Clearing it first is what makes a
        // null field store NULL; otherwise a skipped bind would keep the previous entity's value.
        stmt.clearBindings();
 
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            // SQLite parameters start at 1, so the slot is the ordinal plus one: uniqueId has
            // ordinal 0 and is bound at slot 1.
            stmt.bindString(1, uniqueId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
        // true is stored as 1 and false as 0, and readEntity turns it back with != 0.
        stmt.bindLong(5, entity.getInter() ? 1L: 0L);
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }
 
        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(7, cityCode);
        }
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(8, spell);
        }
 
        String initial = entity.getInitial();
        if (initial != null) {
            stmt.bindString(9, initial);
        }
        // hot has ordinal 9, so it goes in slot 10; a hot of 42 is stored as the long 42.
        stmt.bindLong(10, entity.getHot());
 
        String cityType = entity.getCityType();
        if (cityType != null) {
            stmt.bindString(11, cityType);
        }
 
        String airlineType = entity.getAirlineType();
        if (airlineType != null) {
            stmt.bindString(12, airlineType);
        }
 
        String cityAndAirlineType = entity.getCityAndAirlineType();
        if (cityAndAirlineType != null) {
            stmt.bindString(13, cityAndAirlineType);
        }
 
        String isAirline = entity.getIsAirline();
        if (isAirline != null) {
            stmt.bindString(14, isAirline);
        }
 
        String isChange = entity.getIsChange();
        if (isChange != null) {
            stmt.bindString(15, isChange);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CityBean entity) {
        // Binds the same values as the DatabaseStatement overload, but for the plain Android
        // statement type. The two must stay identical, or a row's contents would depend on which
        // path the base class takes.
        stmt.clearBindings();
 
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindString(1, uniqueId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
        stmt.bindLong(5, entity.getInter() ? 1L: 0L);
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }
 
        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(7, cityCode);
        }
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(8, spell);
        }
 
        String initial = entity.getInitial();
        if (initial != null) {
            stmt.bindString(9, initial);
        }
        stmt.bindLong(10, entity.getHot());
 
        String cityType = entity.getCityType();
        if (cityType != null) {
            stmt.bindString(11, cityType);
        }
 
        String airlineType = entity.getAirlineType();
        if (airlineType != null) {
            stmt.bindString(12, airlineType);
        }
 
        String cityAndAirlineType = entity.getCityAndAirlineType();
        if (cityAndAirlineType != null) {
            stmt.bindString(13, cityAndAirlineType);
        }
 
        String isAirline = entity.getIsAirline();
        if (isAirline != null) {
            stmt.bindString(14, isAirline);
        }
 
        String isChange = entity.getIsChange();
        if (isChange != null) {
            stmt.bindString(15, isChange);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read from the cursor.
        return null;
    }    

    @Override
    public CityBean readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, which lets the same code read
        // rows out of a join. Each column is at offset + ordinal, so with offset 0 hot is read
        // from index 9. Text columns check isNull first so that SQL NULL becomes a Java null.
        CityBean entity = new CityBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uniqueId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // code
            cursor.getShort(offset + 4) != 0, // inter
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // country
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cityCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // spell
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // initial
            cursor.getInt(offset + 9), // hot
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // cityType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // airlineType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // cityAndAirlineType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // isAirline
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // isChange
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CityBean entity, int offset) {
        // Fills an existing object in place, using the same column mapping as the constructor form
        // above. Every field is overwritten, and text fields are set back to null when their
        // column is NULL.
        entity.setUniqueId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // INTER only receives 0 or 1 from bindValues; any other non-zero value would also read as
        // true.
        entity.setInter(cursor.getShort(offset + 4) != 0);
        entity.setCountry(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCityCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSpell(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setInitial(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHot(cursor.getInt(offset + 9));
        entity.setCityType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAirlineType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCityAndAirlineType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsAirline(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsChange(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(CityBean entity, long rowId) {
        // No row id is written back into the entity after an insert, so the object keeps no link
        // to its row.
        return null;
    }
    
    @Override
    public Void getKey(CityBean entity) {
        return null;
    }

    /**
     * Together with getKey returning null, this makes the base DAO treat every CityBean as having
     * no key.
     */
    @Override
    public boolean hasKey(CityBean entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the base DAO to run UPDATE statements for this entity type.
        return true;
    }

}
