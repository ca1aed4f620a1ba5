/*
 * Maps QuantityDb objects to and from the QuantityDb SQLite table for greenDAO's AbstractDao,
 * keyed by the text id. createTable and dropTable manage the table, bindValues turns an entity
 * into statement parameters, and readKey and readEntity turn a cursor row back into a key or an
 * entity. One column order is shared by Properties, the CREATE statement, the bind indexes and the
 * cursor offsets, so all must change together.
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
 * DAO for table "QuantityDb".
*/
public class QuantityDbDao extends AbstractDao<QuantityDb, String> {

    public static final String TABLENAME = "QuantityDb";

    /**
     * Properties of entity QuantityDb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal equals the cursor offset and is one below the bind index: Price is ordinal 5,
         * read at offset + 5 and bound at index 6. Only Id is flagged as primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Restaurant_id = new Property(1, String.class, "restaurant_id", false, "RESTAURANT_ID");
        public final static Property Food_id = new Property(2, String.class, "food_id", false, "FOOD_ID");
        public final static Property Quantity_id = new Property(3, String.class, "quantity_id", false, "QUANTITY_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Price = new Property(5, String.class, "price", false, "PRICE");
    }


    public QuantityDbDao(DaoConfig config) {
        super(config);
    }
    
    public QuantityDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS avoids an SQLite error when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike GroupDb, every column but the key may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"QuantityDb\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"RESTAURANT_ID\" TEXT," + // 1: restaurant_id
                "\"FOOD_ID\" TEXT," + // 2: food_id
                "\"QUANTITY_ID\" TEXT," + // 3: quantity_id
                "\"NAME\" TEXT," + // 4: name
                "\"PRICE\" TEXT);"); // 5: price
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QuantityDb\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, QuantityDb entity) {
        // Needed because null fields are skipped, not bound; clearing makes them NULL instead of a
        // reused statement's old value.
        stmt.clearBindings();
 
        String id = entity.getId();
        // A null id leaves slot 1 NULL, which the NOT NULL primary key rejects.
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
 
        String quantity_id = entity.getQuantity_id();
        if (quantity_id != null) {
            stmt.bindString(4, quantity_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(6, price);
        }
    }

    /**
     * Same bindings for the platform statement type; edit both overloads together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, QuantityDb entity) {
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
 
        String quantity_id = entity.getQuantity_id();
        if (quantity_id != null) {
            stmt.bindString(4, quantity_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(6, price);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, which start at offset in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public QuantityDb readEntity(Cursor cursor, int offset) {
        // Values go to the constructor in column order; each column is null-checked, since none
        // but the key is NOT NULL.
        QuantityDb entity = new QuantityDb( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // restaurant_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // food_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // quantity_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // price
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, QuantityDb entity, int offset) {
        // Overwrites every field of an existing instance, so NULL columns clear old values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRestaurant_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFood_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuantity_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    public final String updateKeyAfterInsert(QuantityDb entity, long rowId) {
        // The key is the text ID rather than the rowid, so rowId is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(QuantityDb entity) {
        // Null-safe, unlike hasKey, which needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QuantityDb entity) {
        // False for an entity built with the no-argument constructor until setId runs.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Entities of this table may be updated in place by key.
        return true;
    }
    
}
