/*
 * greenDAO DAO that maps AddOnDb objects to rows of the AddOnDb table, keyed by the text column
 * ID. The same seven columns appear in the same order in Properties, createTable, both bindValues
 * overloads and the readEntity methods, and that order ties them together: Property ordinal n is
 * cursor offset n and statement index n + 1. DbStorage reaches the DAO through DaoSession and
 * writes with insertOrReplace, so a row with an existing id is overwritten.
 */
package ba.korpa.user.Common.localDb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AddOnDb".
*/
public class AddOnDbDao extends AbstractDao<AddOnDb, String> {

    public static final String TABLENAME = "AddOnDb";

    /**
     * Properties of entity AddOnDb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks id as the primary key. The last argument is the SQL column name,
         * which QueryBuilder conditions such as GroupData.eq use.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Restaurant_id = new Property(1, String.class, "restaurant_id", false, "RESTAURANT_ID");
        public final static Property Food_id = new Property(2, String.class, "food_id", false, "FOOD_ID");
        public final static Property GroupData = new Property(3, String.class, "groupData", false, "GROUP_DATA");
        public final static Property AddOn_id = new Property(4, String.class, "addOn_id", false, "ADD_ON_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Price = new Property(6, String.class, "price", false, "PRICE");
    }


    public AddOnDbDao(DaoConfig config) {
        super(config);
    }
    
    public AddOnDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so an entity with a null id cannot be inserted; the
        // other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AddOnDb\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"RESTAURANT_ID\" TEXT," + // 1: restaurant_id
                "\"FOOD_ID\" TEXT," + // 2: food_id
                "\"GROUP_DATA\" TEXT," + // 3: groupData
                "\"ADD_ON_ID\" TEXT," + // 4: addOn_id
                "\"NAME\" TEXT," + // 5: name
                "\"PRICE\" TEXT);"); // 6: price
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AddOnDb\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AddOnDb entity) {
        // Clears the previous entity's values first; otherwise a reused statement would keep them
        // wherever this entity has null.
        stmt.clearBindings();
 
        // A null field is skipped, which leaves its cleared index NULL.
        String id = entity.getId();
        if (id != null) {
            // Statement indexes start at 1, so column ordinal n binds at n + 1.
            stmt.bindString(1, id);
        }
 
        String restaurant_id = entity.getRestaurant_id();
        if (restaurant_id != null) {
            stmt.bindString(2, restaurant_id);
        }
 
        String food_id = entity.getFood_id();
        if (food_id != null) {
            stmt.bindString(3, food_id);
        }
 
        String groupData = entity.getGroupData();
        if (groupData != null) {
            stmt.bindString(4, groupData);
        }
 
        String addOn_id = entity.getAddOn_id();
        if (addOn_id != null) {
            stmt.bindString(5, addOn_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(7, price);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, AddOnDb entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String restaurant_id = entity.getRestaurant_id();
        if (restaurant_id != null) {
            stmt.bindString(2, restaurant_id);
        }
 
        String food_id = entity.getFood_id();
        if (food_id != null) {
            stmt.bindString(3, food_id);
        }
 
        String groupData = entity.getGroupData();
        if (groupData != null) {
            stmt.bindString(4, groupData);
        }
 
        String addOn_id = entity.getAddOn_id();
        if (addOn_id != null) {
            stmt.bindString(5, addOn_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(7, price);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query and
        // further along in a joined one.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public AddOnDb readEntity(Cursor cursor, int offset) {
        // NULL columns come back as null fields. Values are passed in constructor order, which
        // must match the column ordinals.
        AddOnDb entity = new AddOnDb( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // restaurant_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // food_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupData
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // addOn_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // price
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AddOnDb entity, int offset) {
        // Refills an existing object from the cursor instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRestaurant_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFood_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddOn_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPrice(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    public final String updateKeyAfterInsert(AddOnDb entity, long rowId) {
        // The key is the text id set before the insert, so SQLite's rowId is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(AddOnDb entity) {
        // Null-safe: a null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AddOnDb entity) {
        // Throws NullPointerException for a null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
